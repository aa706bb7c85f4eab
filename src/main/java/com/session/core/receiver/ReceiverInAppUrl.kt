/*
 * Handles a broadcast that carries a "url" extra. If a main activity with a UINavShell is already
 * on the stack and a token is cached, it brings that activity to the front and runs the URL in the
 * shell. Otherwise it starts the splash activity in a new, cleared task and passes the URL on as
 * an extra. startUrlOnExistMainShell can also be called directly and reports whether the existing
 * shell took the URL.
 */
package com.session.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.Urls
import com.session.core.interfaces.IApplicationHelper
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.Delayed
import com.session.core.utils.ViewHelper
import com.garraria.HistoryHelper
import com.garraria.modules.Helpers

class ReceiverInAppUrl : BroadcastReceiver() {

    companion object {
        /**
         * Returns false when there is no cached token, no stacked activity whose class name
         * matches getMainActivity, the activity is finishing, or its window holds no UINavShell.
         * Returns true once the reorder has been started, even when urlReceive is null.
         */
        fun startUrlOnExistMainShell(urlReceive: String? = null): Boolean {
            if (!Core.token.hasCache()) {
                return false
            }
            val mainActivityCls = Helpers.get(IApplicationHelper::class.java)!!.getMainActivity()
            val mainActivity = BaseApp.activityStack.firstOrNull { mainActivityCls == it.javaClass.name }

            val activity = mainActivity ?: return false
            if (activity.isFinishing) {
                return false
            }

            HistoryHelper.add("ReceiveUrl restart")
            val receiveShell = ViewHelper.SearchChild(UINavShell::class.java, activity.window.decorView)
            if (receiveShell != null) {
                activity.startActivity(Intent(activity, activity.javaClass).apply {
                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                })
                if (urlReceive != null) {
                    // The URL runs 50 ms after the reorder-to-front start has been issued, not in
                    // the same call, and it uses the shell's own context.
                    Delayed.Run(50) {
                        Urls.runAnyUrl(receiveShell.context, urlReceive, receiveShell)
                    }
                }
                return true
            }

            return false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val url = intent.getStringExtra("url")
        // A broadcast without a url does nothing. Only a URL that the existing shell did not take
        // falls through to a fresh launch.
        if (url != null && !startUrlOnExistMainShell(url)) {
            val context = BaseApp.current
            val mainActivity = Helpers.get(IApplicationHelper::class.java)!!.getSplashActivity()
            val intent = Intent(context, Class.forName(mainActivity)).apply {
                // NEW_TASK lets the start work from BaseApp.current, which need not be an
                // Activity. The url extra carries the same link on to the splash activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("url", url)
            }
            context.startActivity(intent)
        }
    }
}

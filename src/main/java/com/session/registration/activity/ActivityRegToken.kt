package com.session.registration.activity

import android.os.Bundle
import com.session.core.Core
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.data.DataParamCodeValidate
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.CoreStarter
import com.session.registration.ui.UIScreenRegCode
import com.session.registration.ui.UIScreenRegPhone
import com.garraria.EventsUtils

/**
 * The login: the phone, then the code sent to it (kept while awaited, so a restart comes back to
 * it). Once a token is saved the user goes on through the registration steps.
 */
class ActivityRegToken : BaseActivity() {
    companion object {
        /** Asks for the code by a call instead of the SMS (data: the DataParamCodeValidate). */
        @JvmField
        val eventGoToRegSmsScreen = EventsUtils.Id("ActivityRegToken_eventGoToRegSmsScreen")
    }

    private lateinit var shell: UINavShell

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shell = UINavShell(this, Urls.ShellToken)
        setContentView(shell)
        shell.addContent(UIScreenRegPhone(this))
        Core.WaitCode.get()?.let { shell.addContent(UIScreenRegCode(this, it)) }
    }

    override fun handle(eventId: Int, data: Any?) {
        super.handle(eventId, data)
        when (eventId) {
            eventGoToRegSmsScreen -> (data as? DataParamCodeValidate)?.let {
                it.waitCall = true
                shell.addContent(UIScreenRegCode(this, it))
            }
            Core.Token.id -> if (data != null) {
                Core.WaitCode.clear()
                CoreStarter.RegProfile(this)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        if (!shell.isBlockBack()) super.onBackPressed()
    }

    override fun onDestroy() {
        shell.onDestroy()
        super.onDestroy()
    }
}

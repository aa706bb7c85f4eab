/*
 * Builds a security section with one option that opens a warning dialog. Confirming runs
 * RequestLogout behind a progress indicator, then removes the current user, clears the user cache
 * and restarts at the splash screen. Cancelling only hides the dialog. The dialog and splash both
 * use the context given at construction.
 */
package com.session.profile.ui.info

import android.content.Context
import android.view.View
import com.session.core.AppConst
import com.session.core.Core
import com.session.core.api.RequestLogout
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.click
import com.session.core.extensions.str
import com.session.core.interfaces.DataItemOption
import com.session.core.interfaces.IMySessiaPlugin
import com.session.core.utils.CoreStarter
import com.session.core.utils.UserHelper
import com.garraria.updater.Request
import java.util.Locale

class SecurityPlugin(private val context:Context):  IMySessiaPlugin(){

    private fun showSecurityDialog(context: Context, view: View) {
        // The dialog starts with no buttons, so both actions are added below with labels
        // uppercased in the default locale.
        var dialog = DialogMessage.showNoButton(context,
            "warning".str,
            "my_sessia_security_text".str)
        dialog.addTextButton("my_sessia_security_button".str.uppercase(Locale.getDefault()),
            AppConst.ColorRed
        ).click {
            // The user removal, cache wipe and splash start all run inside the callback given to
            // showProgress, with the splash started last.
            showProgress(RequestLogout, Request.EmptyArgs){
                UserHelper.removeCurrentUser()
                Core.cleanUserCache(reason = "hard logout")
                CoreStarter.Splash(context)
            }
        }
        dialog.addTextButton("cancel".str.uppercase(Locale.getDefault()),
            AppConst.ColorButton,
            ).click {
            // Cancel sends no request and leaves the user signed in.
            dialog.hide()
        }
    }

    /**
     * With its own title, this plugin forms its own section, whose group sort is at most 20.
     */
    override val sort: Int
        get() = 20
    override val title: String
        get() = "my_sessia_security".str

    override fun getOptions(list: ArrayList<Any>) {
        list.add( DataItemOption("my_sessia_security_text".str, listener = {view ->
            showSecurityDialog(context, view)
        }))
    }

}

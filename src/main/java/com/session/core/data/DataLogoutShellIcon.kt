package com.session.core.data

import android.view.View
import com.session.core.Core
import com.session.core.utils.CoreStarter
import com.session.core.utils.UserHelper

/**
 * The "exit" action: the user's session and data are dropped and the app starts again from the
 * splash (the login).
 */
class DataLogoutShellIcon {
    val listener: (View) -> Unit = { view ->
        UserHelper.removeCurrentUser()
        Core.cleanUserCache(reason = "logout")
        CoreStarter.Splash(view.context)
    }
}

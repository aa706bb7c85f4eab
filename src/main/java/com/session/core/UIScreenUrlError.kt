/*
 * Error screen that shows the given URL as its text, logs it once when created, and reports it as
 * its in-app URL.
 */
package com.session.core

import android.content.Context
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIText
import com.garraria.Logger

class UIScreenUrlError(context: Context, val url: String) : BaseScreen(context) {

    override fun getInAppUrl(): String {
        return url
    }

    init {
        getUIText(this).setText(url)

        Logger.send("ErrorUrl", url, "UIScreenDumb")
    }
}

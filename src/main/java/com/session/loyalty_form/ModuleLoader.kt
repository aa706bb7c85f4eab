/*
 * Entry point of the loyalty form module. On load it registers itself as the ILoyaltyFormHelper
 * and maps "/loyalty/scanner" to the scanner screen, which searchUrlOpen then adds to the nav
 * shell. It also opens the user search dialog and passes its result to a caller's callback.
 */
package com.session.loyalty_form

import android.content.Context

import androidx.annotation.Keep

import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.ILoyaltyFormHelper
import com.session.core.ui.shell.nav.INavShell
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic

/**
 * Keeps the class from being removed or renamed by code shrinking.
 */
@Keep
class ModuleLoader : ICoreModuleLoader(), ILoyaltyFormHelper {

    override val name get() = "LoyaltyForm"

    override fun onLoad() {
        super.onLoad()
        Helpers.register(ILoyaltyFormHelper::class.java.name, this)
        Urls.registerUrl("/loyalty/scanner", UIScreenLoyaltyScanner::class.java.name)
    }

    /**
     * Only an exact "/loyalty/scanner" match opens a screen and returns true; any other url, even
     * one with a query string, returns false.
     */
    override fun searchUrlOpen(url: String, shell: INavShell) =
        if (url == "/loyalty/scanner") {
            shell.addContent(UIScreenLoyaltyScanner(shell.context))
            true
        } else {
            false
        }

    override fun showSearchUserDialog(
        context: Context,
        callback: (phone: String, code: String, data: DataResultDynamic) -> Unit
    ) {
        DialogUserSearch(context).apply {
            setInputMode()
            // Nullable phone and code from the dialog become empty strings before the callback
            // runs; data is passed on as received.
            this.onComplete = { phone, code, data -> callback(phone.orEmpty(), code.orEmpty(), data) }
        }.show()
    }

}

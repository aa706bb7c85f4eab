package com.session.reports

import androidx.annotation.Keep
import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.reports.ui.UIScreenFilter

/**
 * Opens the screens of the reports by their own urls: the accounts of a filter and the search of
 * accounts by name.
 */
@Keep
class ModuleLoader : ICoreModuleLoader() {
    override val name: String
        get() = "Reports"

    override fun onLoad() {
        super.onLoad()
        Urls.registerUrlToView("/filter/%d") { context, args -> UIScreenFilter(context, args[0] as Int, null, null, null) }
        // The report id is any text; the account id is "null" when the report has none.
        Urls.registerUrlToView("/filter/%d/%s/%s") { context, args ->
            UIScreenFilter(context, args[0] as Int, null, args[1].toString(), args[2].toString().toIntOrNull())
        }
        Urls.registerUrl("/partner/search", "com.session.reports.ui.UIScreenPartnerSearch")
    }
}

/*
 * When the module loads, it binds the gift edit, gift list and gift-spend URL patterns to screen
 * class names in Urls, and records one example spend URL. It then registers this loader in Helpers
 * under the IGiftSpendHelper interface name.
 */
package com.session.gift_spend

import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.IGiftSpendHelper
import com.garraria.modules.Helpers

class ModuleLoader : ICoreModuleLoader(), IGiftSpendHelper {

    override fun onLoad() {
        // The edit screen is bound to two patterns, without and with a second numeric segment, so
        // one class serves both.
        Urls.registerUrl("/market/%d/gift", "com.session.gift_spend.ui.UIScreenGiftEdit")
        Urls.registerUrl("/market/%d/gift/%d", "com.session.gift_spend.ui.UIScreenGiftEdit")
        Urls.registerUrl("/market/%d/gifts", "com.session.gift_spend.ui.UIPageMarketGifts")
        Urls.registerUrl("/kick/spend/success", "com.session.gift_spend.ui.UIScreenGiftSpendSuccess")
        Urls.registerUrl("/kick/spend", "com.session.gift_spend.ui.UIScreenGiftSpend")
        Urls.registerExample("/kick/spend?url=some_gift_url")

        Helpers.register("com.session.core.interfaces.IGiftSpendHelper", this)
    }

}

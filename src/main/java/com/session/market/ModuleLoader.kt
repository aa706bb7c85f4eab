package com.session.market

import androidx.annotation.Keep
import com.session.core.Urls
import com.session.market.ui.store.main.UIScreenStoreV3
import com.session.market.ui.store.main.showcase.detail.UIScreenGoodsDetail
import com.garraria.modules.IModuleLoader

/**
 * Opens the store screens by their in-app urls.
 */
@Keep
class ModuleLoader : IModuleLoader() {
    override val name: String
        get() = "Market"

    override fun onLoad() {
        super.onLoad()
        // the store opens on its showcase page
        Urls.registerUrlToView("/shop/%d") { context, args -> UIScreenStoreV3(context, args[0] as Int, 0) }
        Urls.registerUrlToView("/goods/%d") { context, args -> UIScreenGoodsDetail(context, args[0] as Int) }
    }
}

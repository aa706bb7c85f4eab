package com.session.core_ui

import android.view.View
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.ICoreUiHelper
import com.session.core_ui.items.DataItemNoDataTextBadge
import com.session.core_ui.online.OnlineIndicatorDrawer
import com.garraria.modules.Helpers
import com.garraria.updater.IListRequest

/**
 * Registers itself under the ICoreUiHelper name, so helper lookups by that interface reach this
 * loader.
 */
class ModuleLoader : ICoreModuleLoader(), ICoreUiHelper {
    override fun onLoad() {
        Helpers.register(ICoreUiHelper::class.java.name, this)
    }

    /**
     * Each call returns a new drawer.
     */
    override fun createIsOnlineDrawer(): ICoreUiHelper.IIsOnlineDrawer {
        return OnlineIndicatorDrawer()
    }

    override fun createDataItemNoDataTextBadge(
        text: String?,
        subText: String?,
        badge: Int,
        listener: View.OnClickListener?
    ): IListRequest.DataItem {
        return DataItemNoDataTextBadge(text, subText, badge, listener)
    }
}

/*
 * Supplies the core UI module's implementations behind the ICoreUiHelper and IPickerHelper
 * interfaces. Once onLoad registers this instance, each method builds a new dialog, drawer or list
 * item from this module's classes.
 */
package com.session.core_ui

import android.content.Context
import android.view.View
import com.session.core.components.ICoreModuleLoader
import com.session.core.interfaces.ICoreUiHelper
import com.session.core.interfaces.IPickerHelper
import com.session.core_ui.items.DataItemNoDataTextBadge
import com.session.core_ui.online.OnlineIndicatorDrawer
import com.session.core_ui.ui.DialogTime
import com.garraria.modules.Helpers
import com.garraria.updater.IListRequest

/**
 * Registers itself under the ICoreUiHelper and IPickerHelper names, so helper lookups by those
 * interfaces reach this loader.
 */
class ModuleLoader : ICoreModuleLoader(), ICoreUiHelper, IPickerHelper {
    override fun onLoad() {
        Helpers.register(ICoreUiHelper::class.java.name, this)
        Helpers.register(IPickerHelper::class.java.name, this)
    }

    /**
     * Creates and shows a new dialog on every call, and no reference to it is kept here.
     */
    override fun showTimeDialog(context: Context) {
        DialogTime(context).show()
    }

    override fun createIsOnlineDrawer(): ICoreUiHelper.IIsOnlineDrawer {
        return OnlineIndicatorDrawer()
    }

    override fun createDataItemNoDataTextBadge(
        text: String?,
        subText: String?,
        badge: Int,
        listener: View.OnClickListener?
    ): IListRequest.DataItem {
        // The arguments are passed through unchanged, and listener may be null.
        return DataItemNoDataTextBadge(text, subText, badge, listener)
    }
}

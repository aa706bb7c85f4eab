package com.session.core.interfaces

import android.content.Context
import android.view.View
import com.session.core.ui.UISessionRequestRecycle
import com.garraria.updater.DataResultDynamic

/**
 * Editing the user's own store: its showcase, folders, categories and goods.
 */
interface IMarketPersonalHelper {
    /**
     * Makes the showcase list of the store editable (items dragged to reorder).
     */
    fun setupShowcaseList(listView: UISessionRequestRecycle, marketId: Int, parentId: Int?)

    fun showMarketPersonalEditCategory(context: Context, marketId: Int, categoryId: Int?, map: HashMap<String, Any>?): View

    fun showMarketPersonalEditFolder(context: Context, marketId: Int, categoryId: Int?, map: HashMap<String, Any>?): View

    fun showMarketPersonalEditGoods(context: Context, marketId: Int, goodsId: Int?, map: HashMap<String, Any>?): View

    fun showMarketPersonalStoresDialog(context: Context, callback: (market: DataResultDynamic) -> Unit)
}

package com.session.market

import android.content.Context
import androidx.annotation.Keep
import com.session.core.Urls
import com.session.core.dialog.DialogRequestList
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.interfaces.DataItemOption
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.getApi
import com.session.core.runUrl
import com.session.market.api.MarketApi
import com.session.market.ui.UIItemMarketShowcaseForSelector
import com.session.market.ui.UIItemRowImageText
import com.session.market.ui.store.main.UIScreenStoreV3
import com.session.market.ui.store.main.showcase.UIPageStoreShowcaseDynamic2
import com.session.market.ui.store.main.showcase.detail.UIScreenGoodsDetail
import com.garraria.Dimens
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request

/**
 * Opens the store screens by their in-app urls, and is the market helper of the other modules.
 */
@Keep
class ModuleLoader : IModuleLoader(), IMarketHelper {
    override val name: String
        get() = "Market"

    override fun onLoad() {
        super.onLoad()
        Helpers.register(IMarketHelper::class.java.name, this)
        // the store opens on its showcase page
        Urls.registerUrlToView("/shop/%d") { context, args -> UIScreenStoreV3(context, args[0] as Int, 0) }
        Urls.registerUrlToView("/goods/%d") { context, args -> UIScreenGoodsDetail(context, args[0] as Int) }
        ListVisualizer.Register(UIPageStoreShowcaseDynamic2.SubtypeGoods) { UIItemMarketShowcaseForSelector(it) }
        ListVisualizer.Register(SubtypeRow) { UIItemRowImageText(it) }
    }

    /**
     * The store's showcase in a dialog: a folder or category opens its level, a goods entry is
     * picked.
     */
    override fun pickProduct(context: Context, marketId: Int, callback: (DataResultDynamic.DataItemDynamic) -> Unit) {
        DialogRequestList(context).apply {
            setTitle(getStr("gift_business_edit_goods_title"))
            listView.setCustomGetListFunction { request, args ->
                request.getList(*args).filterIsInstance<DataResultDynamic.DataItemDynamic>().onEach {
                    it.subtype = if (it.getString(null, "type") == "goods") UIPageStoreShowcaseDynamic2.SubtypeGoods else SubtypeRow
                }
            }
            listView.setOnItemClick { _, _, item ->
                if (item !is DataResultDynamic.DataItemDynamic) return@setOnItemClick
                if (item.subtype == UIPageStoreShowcaseDynamic2.SubtypeGoods) {
                    callback(item)
                    hide()
                } else {
                    listView.setData(MarketApi.showcase, marketId, item.id)
                    listView.requestUpdate()
                }
            }
            setData(MarketApi.showcase, Args(marketId, null), Dimens.d400, true)
            show()
        }
    }

    /**
     * The row of the user's friends who bought in the store (a tap lists them), or null while none
     * is known.
     */
    override fun findFriendsItemByStore(storeId: Int, callback: (Any?) -> Unit): Any? {
        getApi().userApi.searchByStoreCounter.SendWithCallback({ if (it.isOk) callback(friendsItem(storeId)) }, storeId)
        return friendsItem(storeId)
    }

    private fun friendsItem(storeId: Int): DataItemOption? {
        val request = getApi().userApi.searchByStoreCounter
        val friends = request.getList(storeId).filterIsInstance<DataResultDynamic>()
        if (friends.isEmpty()) return null
        val count = request.getCacheData(storeId)?.getInteger(null, "count") ?: friends.size
        return DataItemOption("$count ${getStr("friends")}") { "/friends/store/$storeId".runUrl() }
    }

    /** The marketplace's categories of stores in a dialog; the one tapped is picked. */
    override fun showMarketCategoryDialog(context: Context, callback: (DataResultDynamic.DataItemDynamic) -> Unit) {
        val request = getApi().dictionaryApi.marketPlaceCategories
        ListVisualizer.Register(request.name) { UIItemRowImageText(it) }
        DialogRequestList(context).apply {
            setTitle(getStr("business_type"))
            listView.setOnItemClick { _, _, item ->
                if (item is DataResultDynamic.DataItemDynamic) callback(item)
                hide()
            }
            setData(request, Request.EmptyArgs, Dimens.d400, true)
            show()
        }
    }

    companion object {
        /** A folder or category of the showcase, or a category of stores, as a row. */
        private const val SubtypeRow = "SubtypeRowMarketHelper"
    }
}

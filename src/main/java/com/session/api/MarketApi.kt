/*
 * Builds the market requests for stores, showcase categories, goods, balances, transfers and
 * history, each once on first use through Kotlin lazy and then reused. Templates mark arguments as
 * %n in the path, the query or a json() body. Three args helpers pack typed values into an array
 * in that same order. Every POST, PUT and DELETE passes isRelevantGroup = false, and both history
 * lists take a LimitOffsetListColbaser.
 */
package com.session.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.json
import com.session.core.interfaces.IMarketApi
import com.garraria.updater.EMethod

class MarketApi : IMarketApi {
    private val getStore = lazy {
        SimpleRequestDynamic("MarketApi_GetStore", "market/%0", pathArgumentsCount = 1)
    }
    override fun getGetStore(): SimpleRequestDynamic = getStore.value

    private val postMarketStoreSettings = lazy {
        // %0 is the store id in the path and %1 the is_subscribe value;
        // getArgsForMarketStoreSettingsV2(12, true) gives the pair for market/12/settings with
        // is_subscribe true.
        SimpleRequestDynamic(
            "MarketApi_PostMarketStoreSettings", "market/%0/settings", method = EMethod.Post,
            contentTemplate = json().set("is_subscribe", "%1"), isRelevantGroup = false
        )
    }
    override fun getPostMarketStoreSettings(): SimpleRequestDynamic = postMarketStoreSettings.value

    override fun getArgsForMarketStoreSettingsV2(storeId: Int, isSubscribe: Boolean): Array<Any?> = arrayOf(storeId, isSubscribe)

    /**
     * The flat list and the tree are two separate requests over the same store id.
     */
    private val marketShowcaseCategories = lazy {
        SimpleRequestDynamic("MarketApi_MarketShowcaseCategories", "market/%0/categories", pathArgumentsCount = 1)
    }
    override fun getMarketShowcaseCategories(): SimpleRequestDynamic = marketShowcaseCategories.value

    private val marketShowcaseCategoriesTree = lazy {
        SimpleRequestDynamic("MarketApi_MarketShowcaseCategoriesTree", "market/%0/categories/tree", pathArgumentsCount = 1)
    }
    override fun getMarketShowcaseCategoriesTree(): SimpleRequestDynamic = marketShowcaseCategoriesTree.value

    /**
     * Body of create and edit. Args: store id, category id (null on create), name, type ("header"
     * or "folder"), parent id, background colour without '#', sort, image (base64).
     */
    private fun categoryBody() = json()
        .set("name", "%2")
        .set("type", "%3")
        .set("parent", "%4")
        .set("bg_color", "%5")
        .set("sort", "%6")
        .set("image", "%7")

    /**
     * The body starts at %2 because %0 and %1 are the store and category ids. Create uses only %0
     * in its path, yet it still expects the eight-slot order, with null at index 1.
     */
    private val createCategory = lazy {
        SimpleRequestDynamic(
            "MarketApi_CreateCategory", "market/%0/categories", method = EMethod.Post,
            contentTemplate = categoryBody(), isRelevantGroup = false
        )
    }
    override fun getCreateCategory(): SimpleRequestDynamic = createCategory.value

    /**
     * Shares categoryBody with create; only the method and the %1 in the path differ.
     */
    private val editCategory = lazy {
        SimpleRequestDynamic(
            "MarketApi_EditCategory", "market/%0/categories/%1", method = EMethod.Put,
            contentTemplate = categoryBody(), isRelevantGroup = false
        )
    }
    override fun getEditCategory(): SimpleRequestDynamic = editCategory.value

    /** Arg: the category id. */
    private val deleteCategory = lazy {
        // Unlike create and edit, this path has no store id, so the category id is %0.
        SimpleRequestDynamic("MarketApi_DeleteCategory", "market/categories/%0", method = EMethod.Delete, isRelevantGroup = false)
    }
    override fun getDeleteCategory(): SimpleRequestDynamic = deleteCategory.value

    private val getGoods = lazy {
        SimpleRequestDynamic("MarketApi_GetGoods", "market/goods/%0", pathArgumentsCount = 1)
    }
    override fun getGetGoods(): SimpleRequestDynamic = getGoods.value

    /** Args: goods id (null), the goods sent as the whole body. */
    private val createGoods = lazy {
        // The whole body is the template "%1", so index 1 carries the goods while index 0 is
        // unused by this path.
        SimpleRequestDynamic("MarketApi_CreateGoods", "market/goods", method = EMethod.Post, contentTemplate = "%1", isRelevantGroup = false)
    }
    override fun getCreateGoods(): SimpleRequestDynamic = createGoods.value

    /** Args: goods id, the goods sent as the whole body. */
    private val updateGoods = lazy {
        // Same body as create, but here %0 names the goods in the path.
        SimpleRequestDynamic("MarketApi_UpdateGoods", "market/goods/%0", method = EMethod.Put, contentTemplate = "%1", isRelevantGroup = false)
    }
    override fun getUpdateGoods(): SimpleRequestDynamic = updateGoods.value

    private val visibilities = lazy {
        SimpleRequestDynamic("MarketApi_Visibilities", "market/goods/visibilities")
    }
    override fun getVisibilities(): SimpleRequestDynamic = visibilities.value

    private val getCustomersByOrder = lazy {
        SimpleRequestDynamic("MarketApi_GetCustomersByOrder", "orders/%0/customers", pathArgumentsCount = 1)
    }
    override fun getGetCustomersByOrder(): SimpleRequestDynamic = getCustomersByOrder.value

    override fun ArgsGetCustomersByOrder(orderId: Int): Array<Any?> = arrayOf(orderId)

    /** Args: store id (null: every store), currency id. */
    private val balances = lazy {
        // Both values sit in the query string rather than the path, and no pathArgumentsCount is
        // given.
        SimpleRequestDynamic("MarketApi_Balances", "market/balances?store_id=%0&currency_id=%1")
    }
    override fun getBalances(): SimpleRequestDynamic = balances.value

    private val transfer = lazy {
        SimpleRequestDynamic(
            "MarketApi_Transfer", "market/transfer", method = EMethod.Post,
            contentTemplate = json()
                .set("write_off_store_id", "%0")
                .set("credit_to_store_id", "%1")
                .set("currency_id", "%2")
                .set("amount", "%3"),
            isRelevantGroup = false
        )
    }
    override fun getTransfer(): SimpleRequestDynamic = transfer.value

    /**
     * Keeps the order of the transfer template: transferArgs(3, 5, 1, 100.0) fills
     * write_off_store_id 3, credit_to_store_id 5, currency_id 1 and amount 100.0.
     */
    override fun transferArgs(writeOffStoreId: Int, creditToStoreId: Int, currencyId: Int, amount: Double): Array<Any?> =
        arrayOf(writeOffStoreId, creditToStoreId, currencyId, amount)

    /** Operations of one store. Args: store id, currency id, date from, date to (null: open). */
    private val history = lazy {
        // argsCount = 4 covers the store id in the path plus the three query values.
        SimpleRequestDynamic(
            "MarketApi_History", "market/%0/history?currency_id=%1&date_from=%2&date_to=%3",
            argsCount = 4, colbaser = LimitOffsetListColbaser()
        )
    }
    override fun getHistory(): SimpleRequestDynamic = history.value

    /** Operations of every store. Args: date from, date to. */
    private val historyAll = lazy {
        // Both arguments go into the query; the path itself has no placeholder.
        SimpleRequestDynamic(
            "MarketApi_HistoryAll", "market/history?date_from=%0&date_to=%1",
            argsCount = 2, colbaser = LimitOffsetListColbaser()
        )
    }
    override fun getHistoryAll(): SimpleRequestDynamic = historyAll.value

    private val historyDetails = lazy {
        // Takes the id of one history entry as the single path argument of market/history/%0.
        SimpleRequestDynamic("MarketApi_HistoryDetails", "market/history/%0", pathArgumentsCount = 1)
    }
    override fun getHistoryDetails(): SimpleRequestDynamic = historyDetails.value
}

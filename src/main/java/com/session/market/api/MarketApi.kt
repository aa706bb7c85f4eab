package com.session.market.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.json
import com.session.core.interfaces.getApi
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import org.json.JSONArray

/**
 * Requests of the store screens that the app's API groups do not hold.
 */
object MarketApi {
    /**
     * The store's showcase at one level (args: store id, folder id or null for the top): folders,
     * categories and goods, each "type" "folder", "header" or "goods".
     */
    val showcase: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "RequestMarketShowcaseV2",
            apiMethodName = "market/%0/showcase?parent=%1"
        )
    }

    /**
     * The delivery options of a store to a place, with their cost (see getPostDeliveryCostArgs).
     */
    val postDeliveryCost: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "RequestMarketPostDeliveryCost",
            apiMethodName = "market/%0/delivery-cost",
            method = EMethod.Post,
            contentTemplate = json().set("country", "%1").set("city", "%2"),
            isRelevantGroup = false
        )
    }

    fun getPostDeliveryCostArgs(marketId: Int, country: Int, city: Int): Array<Any?> = arrayOf(marketId, country, city)

    /**
     * Puts goods already known from a list into the cache of the goods request, so their screen
     * shows them while the request runs; cached goods are left as they are. [store] is written
     * into goods that lack their store.
     */
    fun tryAddGoodsToMemoryCache(store: DataResultDynamic?, goods: DataResultDynamic.DataItemDynamic) {
        val request = getApi().marketApi.getGoods
        if (request.hasCache(goods.id)) return
        val item = goods.copy()
        if (store != null && item.getJSONObject(null, "store") == null) item.setJSONObject(store.bodyJson, "store")
        request.getCacheStorage(goods.id).save(DataResultDynamic().apply {
            setJSONArray(JSONArray().put(item.bodyJson), "items")
        })
    }
}

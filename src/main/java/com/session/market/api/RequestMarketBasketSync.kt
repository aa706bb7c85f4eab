package com.session.market.api

import com.session.market.BasketHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

/**
 * Sends the changes of a store's basket to the server and takes the server's basket back
 * (args: store id).
 */
object RequestMarketBasketSync : Request<DataResultDynamic>(DataResultDynamic::class.java, "RequestMarketBasketSync") {
    fun ArgsSync(storeId: Int): Array<Any> = arrayOf(storeId)

    override fun getCacheType(): Int = CACHE_NONE

    override fun sendSync(vararg args: Any?): DataResultDynamic = BasketHelper.instance(args[0] as Int).sync()
}

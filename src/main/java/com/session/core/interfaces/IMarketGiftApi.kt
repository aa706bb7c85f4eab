package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.DataResultDynamic

/**
 * The gifts a personal store issues.
 */
interface IMarketGiftApi {
    /**
     * The store's gifts (arg: store id).
     */
    val GetMarketPersonalStoreGifts: SimpleRequestDynamic

    /**
     * One gift (args: store id, gift id).
     */
    val GetMarketPersonalStoreGift: SimpleRequestDynamic

    val PostMarketPersonalStoreGift: SimpleRequestDynamic

    val PutMarketPersonalStoreGift: SimpleRequestDynamic

    /**
     * The arguments of both PostMarketPersonalStoreGift and PutMarketPersonalStoreGift.
     */
    fun argsPostPutMarketPersonalStoreGift(storeId: Int, giftId: Int?, container: DataResultDynamic): Array<Any?>
}

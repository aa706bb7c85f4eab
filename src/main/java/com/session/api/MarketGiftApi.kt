/*
 * Defines requests for the gifts of a personal market store: a list by store, a single gift, and
 * creating or updating a gift. The single-gift, post and put requests share one request name, held
 * in a private field. Post and put take arguments built by argsPostPutMarketPersonalStoreGift.
 * There, storeId fills %0, giftId fills %1, and the whole container is sent as the body through
 * the template "%2".
 */
package com.session.api

import com.session.core.api.SimpleListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IMarketGiftApi
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod

class MarketGiftApi : IMarketGiftApi {
    override val GetMarketPersonalStoreGifts: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "MarketGiftApi_GetMarketPersonalStoreGifts",
            apiMethodName = "market/personal-store/%0/gifts",
            isAuthorize = true,
            method = EMethod.Get,
            contentTemplate = null,
            colbaser = SimpleListColbaser(),
            pathArgumentsCount = 1,
        )
    }
    /**
     * The single-gift, post and put requests below all use this value, so all three carry the same
     * name.
     */
    private val requestNameGetPostPutStoreGift = "MarketGiftApi_GetPostPutMarketPersonalStoreGift"
    override val GetMarketPersonalStoreGift: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = requestNameGetPostPutStoreGift,
            apiMethodName = "market/personal-store/%0/gifts/%1",
            isAuthorize = true,
            pathArgumentsCount = 2
        )
    }
    /**
     * giftId is nullable because the post path uses only %0, while put places giftId at %1; for
     * example, store 3 and gift 7 give market/personal-store/3/gifts/7.
     */
    override fun argsPostPutMarketPersonalStoreGift(
        storeId: Int,
        giftId: Int?,
        container: DataResultDynamic
    ): Array<Any?> = arrayOf(storeId, giftId, container)

    override val PostMarketPersonalStoreGift: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = requestNameGetPostPutStoreGift,
            apiMethodName = "market/personal-store/%0/gifts",
            isAuthorize = true,
            method = EMethod.Post,
            pathArgumentsCount = 2,
            contentTemplate = "%2"
        )
    }
    override val PutMarketPersonalStoreGift: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = requestNameGetPostPutStoreGift,
            apiMethodName = "market/personal-store/%0/gifts/%1",
            isAuthorize = true,
            method = EMethod.Put,
            pathArgumentsCount = 2,
            contentTemplate = "%2"
        )
    }
}

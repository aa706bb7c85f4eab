/*
 * Lists requests for store gifts and for spending gifts. The two spend requests share one path and
 * put the caller's value into the url query parameter; one sets EMethod.Post and the other leaves
 * method unset. Both spend requests are marked isAuthorize = false, unlike the other two. Every
 * placeholder, including one in a query string, is counted in pathArgumentsCount.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IMarketGiftsApi
import com.garraria.updater.EMethod

class MarketGiftsApi : IMarketGiftsApi {

    override val GetMarketStoreGifts: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "MarketGiftsApi_GetMarketStoreGifts",
            apiMethodName = "market/store/%0/gifts",
            isAuthorize = true,
            method = EMethod.Get,
            pathArgumentsCount = 1,
        )
    }
    override val PostGiftsSpend: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "MarketGiftsApi_PostGiftsSpend",
            apiMethodName = "gifts/spend?url=%0",
            isAuthorize = false,
            method = EMethod.Post,
            pathArgumentsCount = 1,
        )
    }
    override val GetGiftsSpend: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "MarketGiftsApi_GetGiftsSpend",
            apiMethodName = "gifts/spend?url=%0",
            isAuthorize = false,
            pathArgumentsCount = 1
        )
    }
    /**
     * This request takes two values: %0 fills the gift path segment and %1 fills delivery_cost_id,
     * so the arguments 12 and 4 give gifts/12?delivery_cost_id=4.
     */
    override val GetGifts: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "MarketGiftsApi_GetGifts",
            apiMethodName = "gifts/%0?delivery_cost_id=%1",
            isAuthorize = true,
            pathArgumentsCount = 2,
        )
    }
}

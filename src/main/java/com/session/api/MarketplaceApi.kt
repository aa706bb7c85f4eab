package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IMarketplaceApi

class MarketplaceApi : IMarketplaceApi {
    /**
     * The markers of a map region: its south-west and north-east corners (%0–%3), the zoom, and
     * the category, store and gift filters (null sends an empty value).
     */
    private val getMarkers = lazy {
        SimpleRequestDynamic(
            name = "MarketplaceApi_GetMarkers",
            apiMethodName = "marketplace/markers?lat1=%0&lng1=%1&lat2=%2&lng2=%3&zoom=%4&category_id=%5&store_id=%6&is_gift=%7",
            isRelevantGroup = false
        )
    }
    override fun getGetMarkers(): SimpleRequestDynamic = getMarkers.value

    private val getNearestMarketplace = lazy {
        SimpleRequestDynamic(
            name = "MarketplaceApi_GetNearestMarketplace",
            apiMethodName = "marketplace/nearest?lat=%0&lng=%1&category_id=%2&is_gift=%3",
            isRelevantGroup = false
        )
    }
    override fun getGetNearestMarketplace(): SimpleRequestDynamic = getNearestMarketplace.value

    override fun argsGetNearestMarketplace(latitude: Double, longitude: Double, categoryId: Int?, isGift: Boolean?): Array<Any?> =
        arrayOf(latitude, longitude, categoryId, isGift)
}

package com.session.maps.region

import com.google.android.gms.maps.model.LatLng
import kotlin.math.nextDown

/**
 * A request for the markers of a map region: its south-west and north-east corners, the zoom and
 * the filters. [args] are the arguments of the markers request (marketplaceApi.getMarkers); null
 * when the region is empty (a map not laid out yet).
 */
class MapRegionQuery(
    val southWest: LatLng,
    val northEast: LatLng,
    val zoom: Float,
    val category: Int?,
    val storeId: Int?,
    val isGift: Boolean?,
) {
    val args: Array<Any?>?
        get() = if (southWest.latitude == northEast.latitude || southWest.longitude == northEast.longitude) null
        else arrayOf(southWest.latitude, southWest.longitude, northEast.latitude, northEast.longitude, zoom, category, storeId, isGift)

    /** Whether the box of [other] lies inside this one. */
    fun contains(other: MapRegionQuery): Boolean =
        other.southWest.latitude >= southWest.latitude && other.northEast.latitude <= northEast.latitude &&
            other.southWest.longitude >= southWest.longitude && other.northEast.longitude <= northEast.longitude

    /**
     * The same query over a box [MULTIPLIER] times as wide and high around the same centre, so
     * small pans stay inside what was already loaded.
     */
    fun getMultiplied(): MapRegionQuery {
        val halfLat = (northEast.latitude - southWest.latitude) * MULTIPLIER / 2
        val halfLng = (northEast.longitude - southWest.longitude) * MULTIPLIER / 2
        val centerLat = (northEast.latitude + southWest.latitude) / 2
        val centerLng = (northEast.longitude + southWest.longitude) / 2
        return MapRegionQuery(
            LatLng((centerLat - halfLat).coerceAtLeast(-90.0), (centerLng - halfLng).coerceAtLeast(-180.0)),
            LatLng((centerLat + halfLat).coerceAtMost(90.0), (centerLng + halfLng).coerceAtMost(180.0.nextDown())),
            zoom, category, storeId, isGift
        )
    }

    companion object {
        const val MULTIPLIER = 2.0
    }
}

package com.session.core.interfaces

import android.content.Context
import android.graphics.Point
import android.location.Location
import com.session.core.ui.shell.nav.BaseScreen
import com.garraria.updater.DataResultDynamic
import kotlinx.coroutines.Deferred

/**
 * Location, static map images and the map screens.
 */
interface IMapsHelper {
    /**
     * The device location, asking for the permission when needed ([educationalText] explains
     * why); null when it can't be had.
     */
    fun getMyLocationAsync(context: Context, educationalText: String? = null): Deferred<Location?>

    fun isLocationEnabled(): Boolean

    /**
     * A static map image of the place in [data]; null when it has no coordinates.
     */
    fun getStaticMapUrl(data: DataResultDynamic): String?

    fun getStaticMapUrl(lat: Double, lng: Double, size: Point, zoom: Int): String

    fun getStaticMapUrlForShopCard(lat: Double, lng: Double, size: Point): String

    fun getStoreMapNearScreen(context: Context, onEnter: (() -> Unit)): BaseScreen

    fun toStoreMapNearScreen(context: Context, distance: Int?, location: Pair<Double, Double>?)

    fun toStoreMapScreen(context: Context, data: DataResultDynamic)

    /**
     * The map of nearby stores, as the screens it opens see it.
     */
    interface IScreenMapsMarketsNear {
        /**
         * Shows the route to the marker with this id; false when there is no such marker.
         */
        fun getDirectionsById(id: Int, animateCamera: Boolean): Boolean

        /**
         * Metres from the user to the marker, null without a location.
         */
        fun getDistanceTo(markerData: DataResultDynamic): Double?

        fun getLastLocation(): Pair<Double, Double>?

        fun toRegistration()
    }
}

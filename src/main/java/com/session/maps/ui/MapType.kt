/*
 * Each constant pairs an app package and a translation key with its own routeUri.
 * startActivityForDirections builds that link and sends a VIEW intent to that package alone.
 * getTypeByPackageName maps a package name back to a constant, and nameStr gives the label shown
 * to the user.
 */
package com.session.maps.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.maps.model.LatLng
import com.session.core.extensions.getStr
import java.util.Locale

/**
 * The map apps a route can be handed to, known by their package; each builds the link that opens
 * its route from one point to another.
 */
enum class MapType(val packageName: String, private val nameKey: String) {
    Google("com.google.android.apps.maps", "map_type_google") {
        // Builds a driving route with origin and destination each written by point.
        override fun routeUri(from: LatLng, to: LatLng) =
            "https://www.google.com/maps/dir/?api=1&origin=${point(from)}&destination=${point(to)}&travelmode=driving"
    },
    Yandex("ru.yandex.yandexmaps", "map_type_yandex") {
        // Joins the two points with "~" and asks for a car route.
        override fun routeUri(from: LatLng, to: LatLng) =
            "yandexmaps://maps.yandex.ru/?rtext=${point(from)}~${point(to)}&rtt=auto"
    },
    YandexNavigator("ru.yandex.yandexnavi", "map_type_yandex_navigator") {
        // Each coordinate is its own query parameter, written with %f to six decimals.
        override fun routeUri(from: LatLng, to: LatLng) = String.format(Locale.ENGLISH,
            "yandexnavi://build_route_on_map?lat_from=%f&lon_from=%f&lat_to=%f&lon_to=%f",
            from.latitude, from.longitude, to.latitude, to.longitude)
    },
    DoubleGis("ru.dublgis.dgismobile", "map_type_2gis") {
        // 2GIS takes longitude first.
        override fun routeUri(from: LatLng, to: LatLng) = String.format(Locale.ENGLISH,
            "dgis://2gis.ru/routeSearch/rsType/car/from/%f,%f/to/%f,%f",
            from.longitude, from.latitude, to.longitude, to.latitude)
    };

    protected abstract fun routeUri(from: LatLng, to: LatLng): String

    /** The app's name as shown to the user. */
    val nameStr: String
        /**
         * JvmName keeps this getter from clashing with getNameStr below on the JVM.
         */
        @JvmName("nameStrValue") get() = getStr(nameKey)

    fun getNameStr(): String = nameStr

    companion object {
        /**
         * Locale.ENGLISH keeps a dot as the decimal separator. %f gives six decimals, so 55.75,
         * 37.6 becomes "55.750000,37.600000".
         */
        private fun point(p: LatLng) = String.format(Locale.ENGLISH, "%f,%f", p.latitude, p.longitude)

        @JvmStatic
        fun getTypeByPackageName(packageName: String?): MapType? = values().firstOrNull { it.packageName == packageName }

        /** Opens [type]'s route from [from] to [to]. */
        @JvmStatic
        fun startActivityForDirections(context: Context, type: MapType, from: LatLng, to: LatLng) {
            // setPackage limits the intent to that one app.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(type.routeUri(from, to))).setPackage(type.packageName)
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

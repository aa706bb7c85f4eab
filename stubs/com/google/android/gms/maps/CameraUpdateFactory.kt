// Stand-in for Google Maps' CameraUpdateFactory: camera moves to a position, a point and zoom, or bounds fitted into the map.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.math.ln
import kotlin.math.min

object CameraUpdateFactory {

    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition) = CameraUpdate { cameraPosition }

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom) }

    /** Fits [bounds] into the map less [padding] on each side; the map must have been laid out. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { map ->
        check(map.width > 0 && map.height > 0) {
            "Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. Most likely, layout has not yet occured for the map view."
        }
        fit(bounds, map.width, map.height, padding, map.tileSize)
    }

    /** Fits [bounds] into a [width] x [height] box, less [padding], centred on the map. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, width: Int, height: Int, padding: Int) =
        CameraUpdate { map -> fit(bounds, width, height, padding, map.tileSize) }

    private fun fit(bounds: LatLngBounds, width: Int, height: Int, padding: Int, tileSize: Float): CameraPosition {
        // Spans as fractions of the world at zoom 0.
        val west = mercatorX(bounds.southwest.longitude, 1.0)
        var spanX = mercatorX(bounds.northeast.longitude, 1.0) - west
        if (spanX < 0) spanX += 1.0
        val top = mercatorY(bounds.northeast.latitude, 1.0)
        val bottom = mercatorY(bounds.southwest.latitude, 1.0)
        val spanY = bottom - top
        val fitWidth = (width - 2 * padding).coerceAtLeast(1).toDouble()
        val fitHeight = (height - 2 * padding).coerceAtLeast(1).toDouble()
        val zoomX = if (spanX > 0) log2(fitWidth / (spanX * tileSize)) else Double.MAX_VALUE
        val zoomY = if (spanY > 0) log2(fitHeight / (spanY * tileSize)) else Double.MAX_VALUE
        val zoom = min(zoomX, zoomY).coerceIn(MIN_ZOOM.toDouble(), MAX_ZOOM.toDouble()).toFloat()
        var centerX = west + spanX / 2
        if (centerX >= 1.0) centerX -= 1.0
        return CameraPosition(mercatorLatLng(centerX, (top + bottom) / 2, 1.0), zoom)
    }

    private fun log2(value: Double) = ln(value) / ln(2.0)

    internal const val MIN_ZOOM = 2f
    internal const val MAX_ZOOM = 21f
}

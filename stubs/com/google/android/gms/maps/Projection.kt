// Stand-in for Google Maps' Projection: converts between screen pixels and LatLng with the Web Mercator projection of the current camera.
package com.google.android.gms.maps

import android.graphics.Point
import android.graphics.Rect
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin

/** Mercator x of [lng] in a world [size] wide, 0 at 180°W. */
internal fun mercatorX(lng: Double, size: Double) = (lng + 180.0) / 360.0 * size

/** Mercator y of [lat] in a world [size] high, 0 at the top (about 85°N). */
internal fun mercatorY(lat: Double, size: Double): Double {
    val s = sin(Math.toRadians(lat)).coerceIn(-0.9999, 0.9999)
    return (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * size
}

internal fun mercatorLatLng(x: Double, y: Double, size: Double) = LatLng(
    Math.toDegrees(2 * atan(exp(PI * (1 - 2 * y / size))) - PI / 2),
    x / size * 360.0 - 180.0
)

/** World width in pixels at [zoom]: 256 dp tiles, doubled with each zoom level. */
internal fun worldSize(zoom: Float, tileSize: Float) = tileSize * 2.0.pow(zoom.toDouble())

class Projection internal constructor(
    private val camera: CameraPosition,
    private val width: Int,
    private val height: Int,
    private val padding: Rect,
    tileSize: Float
) {
    private val size = worldSize(camera.zoom, tileSize)
    private val targetX = mercatorX(camera.target.longitude, size)
    private val targetY = mercatorY(camera.target.latitude, size)
    // The camera target sits in the middle of the area left inside the map's padding.
    private val centerX = padding.left + (width - padding.left - padding.right) / 2.0
    private val centerY = padding.top + (height - padding.top - padding.bottom) / 2.0

    fun toScreenLocation(location: LatLng): Point {
        var dx = mercatorX(location.longitude, size) - targetX
        // The shorter way round the world.
        if (dx > size / 2) dx -= size else if (dx < -size / 2) dx += size
        val dy = mercatorY(location.latitude, size) - targetY
        return Point((centerX + dx).roundToInt(), (centerY + dy).roundToInt())
    }

    fun fromScreenLocation(point: Point) =
        mercatorLatLng(targetX + point.x - centerX, targetY + point.y - centerY, size)

    val visibleRegion: VisibleRegion
        get() {
            val farLeft = fromScreenLocation(Point(0, 0))
            val farRight = fromScreenLocation(Point(width, 0))
            val nearLeft = fromScreenLocation(Point(0, height))
            val nearRight = fromScreenLocation(Point(width, height))
            val bounds = LatLngBounds.Builder().include(farLeft).include(farRight).include(nearLeft).include(nearRight).build()
            return VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds)
        }
}

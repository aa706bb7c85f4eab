// Stand-in for android-maps-utils' SphericalUtil: great-circle distance, offset and interpolation on a spherical Earth.
package com.google.maps.android

import com.google.android.gms.maps.model.LatLng
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object SphericalUtil {
    /** The Earth's mean radius in metres. */
    private const val EARTH_RADIUS = 6371009.0

    /** Distance in metres along the great circle. */
    @JvmStatic
    fun computeDistanceBetween(from: LatLng, to: LatLng) = angleBetween(from, to) * EARTH_RADIUS

    /** The point [distance] metres from [from] heading [heading] degrees clockwise from north. */
    @JvmStatic
    fun computeOffset(from: LatLng, distance: Double, heading: Double): LatLng {
        val d = distance / EARTH_RADIUS
        val h = Math.toRadians(heading)
        val lat1 = Math.toRadians(from.latitude)
        val lng1 = Math.toRadians(from.longitude)
        val sinLat2 = sin(lat1) * cos(d) + cos(lat1) * sin(d) * cos(h)
        val lng2 = lng1 + atan2(sin(h) * sin(d) * cos(lat1), cos(d) - sin(lat1) * sinLat2)
        return LatLng(Math.toDegrees(asin(sinLat2)), Math.toDegrees(lng2))
    }

    /** The point at [fraction] of the way along the great circle from [from] to [to]; beyond 0..1 it carries on along the circle. */
    @JvmStatic
    fun interpolate(from: LatLng, to: LatLng, fraction: Double): LatLng {
        val angle = angleBetween(from, to)
        val sinAngle = sin(angle)
        if (sinAngle < 1E-6) {
            // The points (nearly) coincide: a straight line is as good.
            return LatLng(
                from.latitude + fraction * (to.latitude - from.latitude),
                from.longitude + fraction * (to.longitude - from.longitude)
            )
        }
        val lat1 = Math.toRadians(from.latitude)
        val lng1 = Math.toRadians(from.longitude)
        val lat2 = Math.toRadians(to.latitude)
        val lng2 = Math.toRadians(to.longitude)
        val a = sin((1 - fraction) * angle) / sinAngle
        val b = sin(fraction * angle) / sinAngle
        val x = a * cos(lat1) * cos(lng1) + b * cos(lat2) * cos(lng2)
        val y = a * cos(lat1) * sin(lng1) + b * cos(lat2) * sin(lng2)
        val z = a * sin(lat1) + b * sin(lat2)
        return LatLng(Math.toDegrees(atan2(z, sqrt(x * x + y * y))), Math.toDegrees(atan2(y, x)))
    }

    /** The central angle in radians between two points (haversine). */
    private fun angleBetween(from: LatLng, to: LatLng): Double {
        val lat1 = Math.toRadians(from.latitude)
        val lat2 = Math.toRadians(to.latitude)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(to.longitude - from.longitude)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * asin(sqrt(h.coerceAtMost(1.0)))
    }
}

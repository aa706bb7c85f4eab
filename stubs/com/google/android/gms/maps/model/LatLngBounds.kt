// Stand-in for Google Maps' LatLngBounds: a latitude/longitude box, built around points, that may cross the 180th meridian.
package com.google.android.gms.maps.model

/**
 * Unlike Google Maps' LatLngBounds, whose constructor throws IllegalArgumentException when the
 * southwest latitude is above the northeast one, this stub accepts any two corners, and contains
 * then matches no point.
 */
class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {

    fun contains(point: LatLng): Boolean =
        point.latitude in southwest.latitude..northeast.latitude && containsLongitude(point.longitude)

    private fun containsLongitude(lng: Double): Boolean {
        val west = southwest.longitude
        val east = northeast.longitude
        return if (west <= east) lng in west..east else lng >= west || lng <= east
    }

    class Builder {
        private var south = Double.POSITIVE_INFINITY
        private var north = Double.NEGATIVE_INFINITY
        private var west = Double.NaN
        private var east = Double.NaN

        fun include(point: LatLng): Builder {
            south = minOf(south, point.latitude)
            north = maxOf(north, point.latitude)
            val lng = point.longitude
            if (west.isNaN()) {
                west = lng
                east = lng
            } else if (!containsLongitude(lng)) {
                // Grow the box on the side that needs the smaller extension.
                if ((west - lng + 360.0) % 360.0 < (lng - east + 360.0) % 360.0) west = lng else east = lng
            }
            return this
        }

        private fun containsLongitude(lng: Double) =
            if (west <= east) lng in west..east else lng >= west || lng <= east

        fun build(): LatLngBounds {
            check(!west.isNaN()) { "no included points" }
            return LatLngBounds(LatLng(south, west), LatLng(north, east))
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

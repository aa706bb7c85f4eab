// Stand-in for Google Maps' PolylineOptions: the points and look of a new polyline.
package com.google.android.gms.maps.model

class PolylineOptions {
    internal val points = ArrayList<LatLng>()
    internal var color = 0xFF000000.toInt()
    internal var jointType = JOINT_DEFAULT
    internal var startCap: Cap? = null
    internal var endCap: Cap? = null
    internal var clickable = false

    /** The stand-in draws every polyline as straight lines on the screen, geodesic or not. */
    @Suppress("UNUSED_PARAMETER")
    fun geodesic(geodesic: Boolean) = this

    fun color(color: Int): PolylineOptions {
        this.color = color
        return this
    }

    /** 0 default (mitre), 1 bevel, 2 round, as Google Maps' JointType. */
    fun jointType(jointType: Int): PolylineOptions {
        this.jointType = jointType
        return this
    }

    fun startCap(cap: Cap): PolylineOptions {
        startCap = cap
        return this
    }

    fun endCap(cap: Cap): PolylineOptions {
        endCap = cap
        return this
    }

    fun clickable(clickable: Boolean): PolylineOptions {
        this.clickable = clickable
        return this
    }

    fun addAll(points: Iterable<LatLng>): PolylineOptions {
        this.points.addAll(points)
        return this
    }

    internal companion object {
        const val JOINT_DEFAULT = 0
        const val JOINT_BEVEL = 1
        const val JOINT_ROUND = 2
    }
}

// Stand-in for Google Maps' GoogleMapOptions: how a MapView made in code starts.
package com.google.android.gms.maps

class GoogleMapOptions {
    internal var scrollGesturesEnabled = true
        private set

    fun scrollGesturesEnabled(enabled: Boolean): GoogleMapOptions {
        scrollGesturesEnabled = enabled
        return this
    }

    /** The stand-in has no pinch zoom and one plain map type, so these two only accept the setting. */
    @Suppress("UNUSED_PARAMETER")
    fun zoomGesturesEnabled(enabled: Boolean) = this

    @Suppress("UNUSED_PARAMETER")
    fun mapType(mapType: Int) = this
}

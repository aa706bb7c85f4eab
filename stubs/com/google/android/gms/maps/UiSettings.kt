// Stand-in for Google Maps' UiSettings: the map's on-screen controls and gestures, switched on or off.
package com.google.android.gms.maps

class UiSettings internal constructor() {
    /** The stand-in draws no toolbar, my-location button, tilt or rotation: these only hold the setting. */
    var isMapToolbarEnabled = true
    var isTiltGesturesEnabled = true
    var isRotateGesturesEnabled = true
    var isMyLocationButtonEnabled = true
}

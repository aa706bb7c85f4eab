// Stand-in for Google Maps' VisibleRegion: the four corners of what the camera shows and the bounds around them.
package com.google.android.gms.maps.model

class VisibleRegion(
    val nearLeft: LatLng,
    val nearRight: LatLng,
    val farLeft: LatLng,
    val farRight: LatLng,
    val latLngBounds: LatLngBounds
)

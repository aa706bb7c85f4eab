// Stand-in for Google Maps' Polyline: a line drawn through points on a MapView.
package com.google.android.gms.maps.model

class Polyline internal constructor(
    internal val options: PolylineOptions,
    private val onRemove: (Polyline) -> Unit
) {
    internal val points: List<LatLng> = options.points.toList()

    fun remove() = onRemove(this)
}

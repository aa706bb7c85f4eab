// Stand-in for Google Maps' Marker: a marker placed on a MapView; changing it redraws the map.
package com.google.android.gms.maps.model

class Marker internal constructor(
    options: MarkerOptions,
    private val onChange: () -> Unit,
    private val onRemove: (Marker) -> Unit
) {
    var position: LatLng = requireNotNull(options.position) { "latlng cannot be null - a position is required." }
        set(value) {
            field = value
            onChange()
        }
    var title: String? = options.title
    var tag: Any? = null
    internal var icon: BitmapDescriptor? = options.icon
        private set

    fun setIcon(icon: BitmapDescriptor?) {
        this.icon = icon
        onChange()
    }

    fun remove() = onRemove(this)
}

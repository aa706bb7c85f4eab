// Stand-in for Google Maps' MarkerOptions: where a new marker goes, its title and its image.
package com.google.android.gms.maps.model

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(latlng: LatLng): MarkerOptions {
        position = latlng
        return this
    }

    fun title(title: String?): MarkerOptions {
        this.title = title
        return this
    }

    fun icon(icon: BitmapDescriptor?): MarkerOptions {
        this.icon = icon
        return this
    }
}

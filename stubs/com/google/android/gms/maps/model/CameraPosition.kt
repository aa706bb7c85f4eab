// Stand-in for Google Maps' CameraPosition: where the map camera looks (target) and how close (zoom).
package com.google.android.gms.maps.model

class CameraPosition(val target: LatLng, val zoom: Float) {

    class Builder {
        private var target = LatLng(0.0, 0.0)
        private var zoom = 0f

        fun target(location: LatLng): Builder {
            target = location
            return this
        }

        fun zoom(zoom: Float): Builder {
            this.zoom = zoom
            return this
        }

        fun build() = CameraPosition(target, zoom)
    }
}

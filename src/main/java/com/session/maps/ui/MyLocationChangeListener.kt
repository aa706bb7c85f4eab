/*
 * Copies each my-location update into near.myLatLng as a LatLng, or sets it to null when the map
 * reports no location.
 */
package com.session.maps.ui

import android.location.Location
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

internal class MyLocationChangeListener(
    private val near: UIScreenMapsMarketsNear
) : GoogleMap.OnMyLocationChangeListener {
    override fun onMyLocationChange(location: Location?) {
        near.myLatLng = location?.let { LatLng(it.latitude, it.longitude) }
    }
}

/*
 * Tapping any polyline calls showOurChooser with the last destination, if one is set. The tapped
 * polyline itself is not used.
 */
package com.session.maps.ui

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polyline

internal class PolylineClickListener(
    private val near: UIScreenMapsMarketsNear
) : GoogleMap.OnPolylineClickListener {
    override fun onPolylineClick(polyline: Polyline) {
        near.lastDestLatLng?.let { near.showOurChooser(it) }
    }
}

/*
 * Closes the panel on my-location taps. Returning false keeps the map's default centering on the
 * user.
 */
package com.session.maps.ui

import com.google.android.gms.maps.GoogleMap

internal class MyLocationButtonListener(
    private val near: UIScreenMapsMarketsNear
) : GoogleMap.OnMyLocationButtonClickListener {
    override fun onMyLocationButtonClick(): Boolean {
        near.closePanel()
        return false
    }
}

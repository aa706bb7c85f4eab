/*
 * Starts the location request first, then brings up the map view and map. It restores any saved
 * camera and markers, waits for the location to finish map setup, and then enables updates and
 * runs the first one.
 */
package com.session.maps.ui

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.session.core.interfaces.IMapsHelper
import com.session.core.ui.shell.nav.searchNavShell
import com.garraria.modules.Helpers
import com.garraria.updater.double

internal suspend fun UIScreenMapsMarketsNear.startup(context: Context) {
    val mapsHelperOpt = Helpers.get(IMapsHelper::class.java)
    val locationAwaiterOpt = mapsHelperOpt?.getMyLocationAsync(context)
    mapView.onCreate(null)
    mapView.onResume()
    mapView.onStart()
    initMap()
    lastLocationData?.let {
        // A missing lat or lon falls back to 0.0.
        moveCamera(LatLng(it.double("lat") ?: 0.0, it.double("lon") ?: 0.0), getLastNearLocation()?.let {
            LatLng(it.double("lat")?: 0.0, it.double("lon")?: 0.0)
        })
        getLastMarkers()?.let { setupMarkers(it) }
    }
    val loc = locationAwaiterOpt?.await()?.let {
        map.isMyLocationEnabled = true
        LatLng(it.latitude, it.longitude)
    }
    mainMapInit(loc)
    // CameraIdleListener calls update only after this flag is set.
    isInitialized = true
    update(false)
    searchNavShell()?.setupHelpOverlay()
}

/*
 * Runs when the map camera stops moving. If the zoom changed, it turns on cluster animation and
 * stores the new zoom on the renderer. Once the screen is initialized and no help overlay is
 * showing, it asks near to refresh.
 */
package com.session.maps.ui

import com.google.android.gms.maps.GoogleMap
import com.session.core.ui.shell.nav.searchNavShell

internal class CameraIdleListener(
    private val near: UIScreenMapsMarketsNear,
    private val map: GoogleMap
) : GoogleMap.OnCameraIdleListener {
    override fun onCameraIdle() {
        near.clusterManager.renderer.apply {
            val currentZoom = currentZoom
            val zoom = map.cameraPosition.zoom
            if (currentZoom != zoom) {
                near.clusterManager.animation = true
                this.currentZoom = map.cameraPosition.zoom
            }
        }
        if (near.isInitialized && near.searchNavShell()?.hasHelpOverlay() == false) {
            // Passes true only when a region was already requested.
            near.update(near.lastRequestedRegion != null)
        }
    }
}

/*
 * Handles camera moves that a user gesture starts: it cancels any nearest-marketplace job that is
 * still active and closes the panel. Moves started any other way are ignored.
 */
package com.session.maps.ui

import com.google.android.gms.maps.GoogleMap

internal class CameraMoveStartedListener(
    private val near: UIScreenMapsMarketsNear
) : GoogleMap.OnCameraMoveStartedListener {
    override fun onCameraMoveStarted(reason: Int) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            near.jobNearestMarketplace?.takeIf { it.isActive }?.cancel()
            near.closePanel()
        }
    }
}

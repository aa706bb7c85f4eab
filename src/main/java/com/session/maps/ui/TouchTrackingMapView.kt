/*
 * MapView that saves each dispatched touch event in near.lastTouchEvent before passing it on to
 * normal dispatch, so near always holds the latest touch.
 */
package com.session.maps.ui

import android.content.Context
import android.view.MotionEvent
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView

internal class TouchTrackingMapView(private val near: UIScreenMapsMarketsNear, private val screenContext: Context,
    options: GoogleMapOptions?,
) : MapView(screenContext, options) {

    override fun dispatchTouchEvent(event: MotionEvent): Boolean
    {
        near.lastTouchEvent = event
        return super.dispatchTouchEvent(event)
    }
}

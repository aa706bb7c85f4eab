package com.garraria.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver
import com.garraria.EventsUtils

/**
 * Watches the activity's window for the soft keyboard while resumed. When the keyboard height
 * changes it sends the event EventsUtils.Id("KeyboardHeightProvider") with the height in pixels
 * (0 when closed).
 */
class KeyboardHeightProvider(private val activity: Activity) {
    private val eventId = EventsUtils.Id("KeyboardHeightProvider")
    private val rect = Rect()
    private var lastHeight = -1

    private val listener = ViewTreeObserver.OnGlobalLayoutListener {
        val decor = activity.window?.decorView ?: return@OnGlobalLayoutListener
        decor.getWindowVisibleDisplayFrame(rect)
        // A hidden part of the window smaller than this is a system bar, not a keyboard.
        val threshold = decor.resources.displayMetrics.density * 100
        val hidden = decor.rootView.height - rect.bottom
        val height = if (hidden > threshold) hidden else 0
        if (height != lastHeight) {
            lastHeight = height
            EventsUtils.Event(eventId, height)
        }
    }

    fun onResume() {
        activity.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(listener)
    }

    fun onPause() {
        activity.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
    }
}

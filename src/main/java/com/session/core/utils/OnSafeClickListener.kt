package com.session.core.utils

import android.os.SystemClock
import android.view.View

/**
 * A click listener that ignores repeated taps within half a second.
 */
abstract class OnSafeClickListener : View.OnClickListener {
    private var lastClick = 0L

    abstract fun onSafeClick(view: View)

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < INTERVAL_MS) return
        lastClick = now
        onSafeClick(v)
    }

    companion object {
        private const val INTERVAL_MS = 500L
    }
}

package com.session.core.utils

import android.view.View

/**
 * A click listener that runs onDelayClick a moment after the tap, so the pressed state is seen
 * first; taps while one is pending are ignored.
 */
abstract class OnDelayedClick : View.OnClickListener {
    private var pending = false

    abstract fun onDelayClick()

    override fun onClick(v: View?) {
        if (pending) return
        pending = true
        Delayed.Run(DELAY_MS) {
            pending = false
            onDelayClick()
        }
    }

    companion object {
        private const val DELAY_MS = 100L
    }
}

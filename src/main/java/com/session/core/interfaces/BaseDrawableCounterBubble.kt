package com.session.core.interfaces

import android.graphics.Canvas
import android.graphics.drawable.Drawable

/**
 * A counter drawn as a bubble, sized by its intrinsic width and height.
 */
abstract class BaseDrawableCounterBubble : Drawable() {
    /**
     * True when there is a counter to show.
     */
    abstract val hasCounter: Boolean

    /**
     * Shows a fixed count (null or 0 for none).
     */
    abstract fun setFixedData(count: Int?)

    /**
     * Shows the stored counter of [key], following its changes.
     */
    abstract fun setKeyData(key: String)

    /**
     * Shows no counter.
     */
    abstract fun resetData()

    /**
     * Draws the bubble with its top left corner at ([x], [y]).
     */
    fun draw(canvas: Canvas, x: Int, y: Int) {
        setBounds(x, y, x + intrinsicWidth, y + intrinsicHeight)
        draw(canvas)
    }
}

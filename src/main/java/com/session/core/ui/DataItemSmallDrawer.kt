package com.session.core.ui

import android.content.Context
import android.graphics.Canvas

/**
 * A row of a UIItemSmall drawn in code: it gives its height for the card's width, draws itself
 * (the canvas starts at the row's top) and may take taps.
 */
abstract class DataItemSmallDrawer(val parent: UIItemSmall) {

    val context: Context get() = parent.context

    val measuredWidth: Int get() = parent.measuredWidth

    abstract fun calculateHeight(width: Int): Int

    abstract fun draw(canvas: Canvas, data: UIItemSmall.DataItemSmall)

    /**
     * A tap at x, y within the row; true when handled.
     */
    open fun onClick(x: Float, y: Float): Boolean = false

    /**
     * The row's height changed.
     */
    fun invalidateSize() = parent.invalidateSize()

    fun invalidate() = parent.invalidate()
}

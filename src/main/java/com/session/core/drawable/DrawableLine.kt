/*
 * Draws a filled strip of heightLine pixels across the bounds, inset on the left and right. By
 * default the strip sits at the bottom; with onTop it sits at the top.
 */
package com.session.core.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.garraria.Dimens

/**
 * A divider line (1 dp unless setHeightLine) at the bottom of the bounds (at the top with onTop),
 * inset by leftIndent and rightIndent and raised by bottomIndent.
 */
class DrawableLine @JvmOverloads constructor(
    private val leftIndent: Int = 0,
    private val rightIndent: Int = 0,
    private val onTop: Boolean = false,
    color: Int = DEFAULT_COLOR,
    private val bottomIndent: Int = 0,
) : Drawable() {
    /**
     * The coercion keeps the line at least one pixel high even when d1 rounds to zero.
     */
    private var heightLine = Dimens.d1.coerceAtLeast(1)
    private val paint = Paint().apply {
        this.color = color
        style = Paint.Style.FILL
    }

    fun setHeightLine(height: Int) {
        heightLine = height
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // onTop ignores bottomIndent. Example: bottom 100, bottomIndent 4 and heightLine 2 give a
        // strip from 94 to 96.
        val top = if (onTop) b.top else b.bottom - bottomIndent - heightLine
        canvas.drawRect((b.left + leftIndent).toFloat(), top.toFloat(), (b.right - rightIndent).toFloat(), (top + heightLine).toFloat(), paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        const val DEFAULT_COLOR = 0xFFEEEEEE.toInt()
    }
}

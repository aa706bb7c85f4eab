/*
 * Replaces a view's background with a drawable that draws a stroked arc and asks for a new frame
 * each time it draws, so the arc keeps turning while the background is shown.
 */
package com.garraria.ui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.View

/**
 * Turns a plain view into a loading indicator: its background becomes a turning arc.
 */
object Backgrounds {
    /**
     * toInt keeps the 32 ARGB bits in a signed Int, as Paint expects.
     */
    private const val DEFAULT_COLOR = 0xFF999999.toInt()

    /**
     * strokeWidth in pixels; by default 2 dp.
     */
    @JvmStatic
    @JvmOverloads
    fun Set(view: View, color: Int, strokeWidth: Int = (view.resources.displayMetrics.density * 2).toInt()) {
        view.background = ProgressArcDrawable(color, strokeWidth.toFloat())
    }

    /**
     * The indicator in the default colour.
     */
    @JvmStatic
    fun SetFromProvider(view: View) {
        Set(view, DEFAULT_COLOR)
    }

    /**
     * An arc growing and shrinking while it turns, one turn in 1.2 s.
     */
    private class ProgressArcDrawable(color: Int, private val strokeWidth: Float) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            this.color = color
            this.strokeWidth = strokeWidth
        }
        private val oval = RectF()

        override fun draw(canvas: Canvas) {
            val b = bounds
            val size = minOf(b.width(), b.height()).toFloat()
            // Nothing is drawn when the square side does not exceed the stroke, since the inset
            // oval would have no positive size.
            if (size <= strokeWidth) return
            // The oval is inset by half the stroke so the stroke stays inside the square; side 48
            // and stroke 4 give a radius of 22.
            val half = (size - strokeWidth) / 2f
            oval.set(b.exactCenterX() - half, b.exactCenterY() - half, b.exactCenterX() + half, b.exactCenterY() + half)
            val time = SystemClock.uptimeMillis()
            // The start angle goes round once per 1200 ms; phase spans 2400 ms, so sweep grows
            // from 30 to 270 degrees over 1200 ms and shrinks back over the next 1200, being 150
            // at 600 ms.
            val start = (time % 1200L) * 360f / 1200f
            val phase = (time % 2400L) / 2400f
            val sweep = 30f + 240f * (if (phase < 0.5f) phase * 2 else (1f - phase) * 2)
            canvas.drawArc(oval, start, sweep, false, paint)
            // Invalidating from draw schedules the next frame, which keeps the animation running.
            invalidateSelf()
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        /**
         * TRANSLUCENT because the arc covers only part of the bounds.
         */
        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}

/*
 * Fills its whole bounds with a vertical gradient that uses the same two colours as the business
 * gradient. The shader is rebuilt from the bounds each time they change.
 */
package com.session.core.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import com.session.core.AppConst

/**
 * The brand gradient over the whole bounds, top to bottom (splash background).
 */
class DrawableSessiaGradient : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * The gradient runs from the top edge to the bottom edge of the current bounds, so it must be
     * rebuilt when they move or resize.
     */
    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        paint.shader = LinearGradient(0f, bounds.top.toFloat(), 0f, bounds.bottom.toFloat(),
            AppConst.ColorBusinessGradient1, AppConst.ColorBusinessGradient2, Shader.TileMode.CLAMP)
    }

    /**
     * Draws a plain rectangle with no corner rounding, unlike DrawableBusinessGradient.
     */
    override fun draw(canvas: Canvas) {
        canvas.drawRect(bounds, paint)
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
}

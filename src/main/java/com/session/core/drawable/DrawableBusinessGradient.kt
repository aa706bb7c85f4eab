/*
 * Fills its bounds with a horizontal two-colour gradient shaped as a pill. The shader and rect are
 * rebuilt whenever the bounds change.
 */
package com.session.core.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import com.session.core.AppConst

/**
 * The business gradient, left to right, in a pill (corners of half the height).
 */
class DrawableBusinessGradient : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    /**
     * LinearGradient uses absolute coordinates, so the gradient must be rebuilt to stay aligned
     * with new bounds.
     */
    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        rect.set(bounds)
        paint.shader = LinearGradient(bounds.left.toFloat(), 0f, bounds.right.toFloat(), 0f,
            AppConst.ColorBusinessGradient1, AppConst.ColorBusinessGradient2, Shader.TileMode.CLAMP)
    }

    override fun draw(canvas: Canvas) {
        // A radius of half the height makes the ends fully round. Example: a height of 40 px gives
        // a radius of 20.
        val round = rect.height() / 2f
        canvas.drawRoundRect(rect, round, round, paint)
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

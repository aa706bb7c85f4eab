/*
 * Paints white over the top offsetWhite pixels of the canvas, or the whole canvas once that height
 * reaches the bounds height. setOffsetWhite redraws only when the value actually changes.
 */
package com.session.gift_spend.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.garraria.Paints

class OffsetWhiteDrawable : Drawable() {
    private var offsetWhite: Int = 0
    override fun draw(canvas: Canvas) {
        // With bounds 400 tall and offsetWhite 500, this branch fills the whole canvas white
        // instead of drawing a 500-tall rect.
        if (bounds.height() <= offsetWhite)
            canvas.drawColor(Color.WHITE)
        else
            canvas.drawRect(Paints.Rect.apply { set(0, 0, bounds.width(), offsetWhite) }, Paints.FillPaint.apply { color = Color.WHITE })
    }

    fun setOffsetWhite(offsetWhite: Int) {
        if (offsetWhite != this.offsetWhite) {
            this.offsetWhite = offsetWhite
            invalidateSelf()
        }
    }

    override fun setAlpha(alpha: Int) { }
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}

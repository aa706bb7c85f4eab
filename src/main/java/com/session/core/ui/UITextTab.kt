/*
 * Draws a tab label as a bitmap centred in the view, rendered from a StaticLayout through
 * BitmapPaintGetter. highlight sets the label's opacity, and a white underline is drawn only at
 * full opacity.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.StaticLayout
import android.view.View

import com.session.core.drawable.BitmapPaintGetter
import com.garraria.Dimens
import com.garraria.ImageUtils as ImageDrawer
import com.garraria.Paints

class UITextTab(context: Context) : View(context) {
    private val getterText = BitmapPaintGetter(this)
    private var slText: StaticLayout? = null

    private var alphaText: Int = 255


    fun highlight(b: Boolean, offset: Int) {
        // Each step of distance removes 60 from the alpha: offset 2 gives 135, and offset 5 or
        // more clamps to 0.
        alphaText = if (!b) (255 - offset * 60).coerceAtLeast(0) else 255
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bmp = getterText.getBitmap() ?: return
        // Dividing by lastSlscale turns the bitmap's pixel size back into drawing size before
        // centring.
        val w = (bmp.width / getterText.lastSlscale).toInt()
        val h = (bmp.height / getterText.lastSlscale).toInt()
        val left = (this.measuredWidth - w) / 2
        val top = (this.measuredHeight - h) / 2
        val rect = Paints.Rect
        rect.set(left, top, left + w, top + h)

        ImageDrawer.DrawImage(canvas, bmp, rect, false, true, alphaText, false)

        if (alphaText == 255) {
            val offset2=measuredWidth/9f
            // The underline spans the middle seven ninths of the width and is Dimens.d2 tall at
            // the bottom edge.
            rect.set(offset2.toInt(),bottom- Dimens.d2,(measuredWidth-offset2).toInt(),bottom)
            val paint = Paints.FillPaint
            paint.color = Color.WHITE
            canvas.drawRect(rect,paint)
        }
    }

    private var currentText: String? = null
    fun setData(text: String?) {
        // The layout is rebuilt only when the text changes; invalidate runs on every call.
        if (this.currentText != text) {
            this.currentText = text
            slText = Paints.GetSL(text ?: "", "OpenSans-Regular.ttf", 12, Color.WHITE).also {
                getterText.setStaticLayout(it)
            }
        }
        invalidate()
    }
}

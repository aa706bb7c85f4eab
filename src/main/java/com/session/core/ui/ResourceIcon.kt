/*
 * Draws a named image as an inline text span. The constructor asks ResourceHelper for the bitmap,
 * keeps whatever comes back at once, and swaps in a bitmap delivered later by the callback.
 * getSize reserves width pixels and widens the line's font metrics so a taller image fits. draw
 * centres the image on the text's middle. Until a bitmap is held, the space stays reserved but
 * nothing is drawn.
 */
package com.session.core.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.ReplacementSpan
import android.widget.TextView
import com.session.core.utils.ResourceHelper

/**
 * A span drawing an app resource image by name inline with the text, width x height, centred on
 * the text line and moved down by the vertical offset. The text view is redrawn once the image
 * arrives.
 */
class ResourceIcon @JvmOverloads constructor(
    private val textView: TextView,
    name: String,
    private val width: Int,
    private val height: Int,
    svgColor: Int? = null
) : ReplacementSpan() {
    private var bitmap: Bitmap? = null
    private var verticalOffset = 0
    private val rect = Rect()

    init {
        bitmap = ResourceHelper.getBitmapOrDownload(name, 2.0, svgColor) { loaded ->
            if (loaded != null) {
                bitmap = loaded
                // Reassigning the same text makes the TextView lay out and draw again, so draw
                // runs with the new bitmap; post runs this on the view's thread.
                textView.post {
                    textView.text = textView.text
                }
            }
        }
    }

    fun setVerticalOffset(offset: Int) {
        verticalOffset = offset
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        fm?.let {
            val textHeight = it.descent - it.ascent
            if (height > textHeight) {
                // Example: a text height of 20 and an image height of 30 give extra 5, added above
                // and below, so the line grows to 30.
                val extra = (height - textHeight) / 2
                it.ascent -= extra
                it.top = it.ascent
                it.descent += extra
                it.bottom = it.descent
            }
        }
        return width
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val bmp = bitmap ?: return
        val fm = paint.fontMetricsInt
        // ascent is negative, so (descent + ascent) / 2 is the offset from the baseline y up to
        // the text's middle.
        val centerY = y + (fm.descent + fm.ascent) / 2 + verticalOffset
        rect.set(x.toInt(), centerY - height / 2, x.toInt() + width, centerY - height / 2 + height)
        canvas.drawBitmap(bmp, null, rect, null)
    }
}

/*
 * Puts an app resource image inline in styled text. A single space is covered by an ImageSpan, and
 * the span's drawable loads the image through ResourceHelper.
 */
package com.session.core.drawable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import com.session.core.utils.ResourceHelper
import com.garraria.CharsStyler

/**
 * Appends the app resource image (see ResourceHelper) of the given size; view is redrawn once the
 * image has loaded.
 */
fun CharsStyler.icon(view: View, width: Int, height: Int, resource: String): CharsStyler {
    val drawable = ResourceIconDrawable(view, resource).apply { setBounds(0, 0, width, height) }
    // The span covers exactly the one space, so the image takes that character's place.
    val span = SpannableString(" ").apply { setSpan(ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    return text(span)
}

private class ResourceIconDrawable(view: View, private val resource: String) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * When no bitmap comes back at once, draw shows nothing until the callback stores the bitmap
     * and redraws the host view.
     */
    private var bitmap: Bitmap? = ResourceHelper.getBitmapOrDownload(resource, 2.0, null) {
        bitmap = it
        view.invalidate()
    }

    override fun draw(canvas: Canvas) {
        val b = bitmap ?: return
        // A null source rect scales the whole bitmap into the bounds set by icon().
        canvas.drawBitmap(b, null, bounds, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}

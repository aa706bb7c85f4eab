package com.session.core.ui

import android.content.Context
import android.graphics.Bitmap
import com.garraria.ui.ImageLayout

/**
 * An image layout showing the whole bitmap: its height follows the bitmap's aspect ratio at the
 * given width.
 */
open class FitImageLayout(context: Context) : ImageLayout(context) {

    override fun Set(bitmap: Bitmap?, crop: Boolean) {
        super.Set(bitmap, false)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val bitmap = getBitmap()
        if (bitmap == null || bitmap.width == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, width * bitmap.height / bitmap.width)
    }
}

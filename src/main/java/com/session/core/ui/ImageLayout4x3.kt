package com.session.core.ui

import android.content.Context
import com.garraria.ui.ImageLayout

/**
 * An image layout whose height is three quarters of its width.
 */
open class ImageLayout4x3(context: Context) : ImageLayout(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, width * 3 / 4)
    }
}

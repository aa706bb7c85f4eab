/*
 * Clips the layout's normal drawing to the largest circle centred in the view, rebuilding the path
 * on each draw; save and restore stop the clip from reaching later drawing.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import com.garraria.ui.ImageLayout

/**
 * An image layout clipped to a circle (user photos).
 */
open class UICircleImage(context: Context) : ImageLayout(context) {
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        val size = minOf(width, height) / 2f
        path.reset()
        path.addCircle(width / 2f, height / 2f, size, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}

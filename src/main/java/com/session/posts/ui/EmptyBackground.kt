/*
 * Drawable that paints its whole bounds white on every draw. It adds the image only once
 * BitmapPaintGetter has a bitmap, so an image that has not loaded yet leaves a plain white
 * background.
 */
package com.session.posts.ui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.View
import com.session.core.drawable.BitmapPaintGetter
import com.garraria.Dimens
import com.garraria.ImageUtils
import com.garraria.Paints

/**
 * The background of a feed without posts: the image resource [resource] in the middle of the
 * view, on white.
 */
class EmptyBackground(view: View, resource: String) : Drawable() {

    private val image = BitmapPaintGetter(view).setResource(resource)

    override fun draw(canvas: Canvas) {
        canvas.drawColor(0xFFFFFFFF.toInt())
        val bitmap = image.bitmap ?: return
        // The side of the centred square is the bounds width capped at Dimens.d200, so in narrower
        // bounds the image fills the width. Paints.Rect is a shared scratch rectangle and is set
        // fresh here.
        val size = minOf(bounds.width(), Dimens.d200)
        val left = bounds.centerX() - size / 2
        val top = bounds.centerY() - size / 2
        Paints.Rect.set(left, top, left + size, top + size)
        ImageUtils.DrawImage(canvas, bitmap, Paints.Rect, false)
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    /**
     * OPAQUE matches draw, which covers every pixel with white before anything else.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.OPAQUE
}

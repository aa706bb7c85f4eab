/*
 * Draws its getter's bitmap into the area inside the padding, either cropped to fill that area or
 * fitted whole and centred. The getter is given this view, and onDraw asks it for the bitmap and
 * its fade alpha. An optional fixed proportion makes the measured height follow the width.
 */
package com.session.core.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View

/**
 * A view that draws the image of its getter inside its padding: cropped to fill (default) or
 * fitted whole. setFixedProportion keeps its height at width / proportion.
 */
class BitmapPaintGetterView(context: Context) : View(context) {
    val getter = BitmapPaintGetter(this)

    private var proportion: Float? = null
    private var crop = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val src = Rect()
    private val dst = RectF()

    /** Width to height ratio, e.g. 4/3. */
    fun setFixedProportion(proportion: Float) {
        this.proportion = proportion
        requestLayout()
    }

    fun setCrop(crop: Boolean) {
        this.crop = crop
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val p = proportion
        if (p != null && p > 0f) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // The parent's height constraint is ignored. Example: width 400 with proportion 4/3
            // gives an exact height of 300. A proportion of zero or less uses normal measuring.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((width / p).toInt(), MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = getter.getBitmap() ?: return
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        // Skips drawing when there is no room or the bitmap is empty, which also keeps the scales
        // below from dividing by zero.
        if (w <= 0f || h <= 0f || bitmap.width == 0 || bitmap.height == 0) return
        val bw = bitmap.width.toFloat()
        val bh = bitmap.height.toFloat()
        if (crop) {
            // The larger scale covers the whole area, and the source is cut to the area's shape
            // around the bitmap's centre. Example: a 200x100 area with a 400x400 bitmap gives
            // scale 0.5 and source (0, 100, 400, 300).
            val scale = maxOf(w / bw, h / bh)
            val sw = w / scale
            val sh = h / scale
            src.set(((bw - sw) / 2).toInt(), ((bh - sh) / 2).toInt(), ((bw + sw) / 2).toInt(), ((bh + sh) / 2).toInt())
            dst.set(paddingLeft.toFloat(), paddingTop.toFloat(), paddingLeft + w, paddingTop + h)
        } else {
            // The smaller scale keeps the whole bitmap visible. Example: the same sizes give scale
            // 0.25, a 100x100 image and x from 50 to 150 inside the padding.
            val scale = minOf(w / bw, h / bh)
            val dw = bw * scale
            val dh = bh * scale
            src.set(0, 0, bitmap.width, bitmap.height)
            dst.set(paddingLeft + (w - dw) / 2, paddingTop + (h - dh) / 2, paddingLeft + (w + dw) / 2, paddingTop + (h + dh) / 2)
        }
        paint.alpha = getter.getAnimationAlpha()
        canvas.drawBitmap(bitmap, src, dst, paint)
    }
}

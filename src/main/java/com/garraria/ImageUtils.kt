package com.garraria

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils

/**
 * Drawing of bitmaps into rects and text layouts for canvas drawing.
 *
 * A bitmap is drawn into a rect either cropped (it fills the rect, centred, the overflow cut off)
 * or fitted (it lies whole inside the rect, centred). The destination rect of a draw can be kept
 * (DrawImageAndRect) and reused for the next draws of the same bitmap; such rects come from a
 * small pool and go back with release.
 */
object ImageUtils {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val xferSrc = PorterDuffXfermode(PorterDuff.Mode.SRC)
    private val srcRect = Rect()
    private val dstRect = Rect()
    private val pool = ArrayDeque<Rect>()

    @JvmStatic
    fun DrawImage(canvas: Canvas, bitmap: Bitmap, rect: Rect, crop: Boolean) =
        DrawImage(canvas, bitmap, rect, crop, true, 255, false)

    @JvmStatic
    fun DrawImage(canvas: Canvas, bitmap: Bitmap, rect: Rect, crop: Boolean, alpha: Int) =
        DrawImage(canvas, bitmap, rect, crop, true, alpha, false)

    @JvmStatic
    fun DrawImage(canvas: Canvas, bitmap: Bitmap, rect: Rect, crop: Boolean, filter: Boolean, alpha: Int, xferModeSrc: Boolean) {
        synchronized(this) {
            destination(bitmap, rect, crop, dstRect)
            srcRect.set(0, 0, bitmap.width, bitmap.height)
            draw(canvas, bitmap, rect, dstRect, srcRect, filter, alpha, xferModeSrc)
        }
    }

    /** Draws with a destination rect computed before (DrawImageAndRect), clipped to rectImg. */
    @JvmStatic
    fun DrawImage(canvas: Canvas, bitmap: Bitmap, rectImg: Rect, rectForDrawing: Rect, rectSrc: Rect?, filter: Boolean, alpha: Int, xferModeSrc: Boolean) {
        synchronized(this) {
            val src = rectSrc ?: srcRect.apply { set(0, 0, bitmap.width, bitmap.height) }
            draw(canvas, bitmap, rectImg, rectForDrawing, src, filter, alpha, xferModeSrc)
        }
    }

    /** Draws like DrawImage and returns the destination rect for reuse; give it back with release. */
    @JvmStatic
    fun DrawImageAndRect(canvas: Canvas, bitmap: Bitmap, rectImg: Rect, crop: Boolean?, filter: Boolean, alpha: Int, xferModeSrc: Boolean?): Rect {
        synchronized(this) {
            val dst = pool.removeFirstOrNull() ?: Rect()
            destination(bitmap, rectImg, crop ?: true, dst)
            srcRect.set(0, 0, bitmap.width, bitmap.height)
            draw(canvas, bitmap, rectImg, dst, srcRect, filter, alpha, xferModeSrc == true)
            return dst
        }
    }

    /**
     * Draws the bitmap at the rect's top left with the rect's height and the bitmap's proportions;
     * with clip the part past the rect's right edge is cut off.
     */
    @JvmStatic
    fun DrawImageXY(canvas: Canvas, bitmap: Bitmap, rect: Rect, clip: Boolean, alpha: Int) {
        if (bitmap.height == 0) return
        synchronized(this) {
            val w = bitmap.width * rect.height() / bitmap.height
            dstRect.set(rect.left, rect.top, rect.left + w, rect.bottom)
            srcRect.set(0, 0, bitmap.width, bitmap.height)
            if (clip) draw(canvas, bitmap, rect, dstRect, srcRect, true, alpha, false)
            else draw(canvas, bitmap, null, dstRect, srcRect, true, alpha, false)
        }
    }

    @JvmStatic
    fun release(rect: Rect?) {
        if (rect == null) return
        synchronized(this) { if (pool.size < 32) pool.addLast(rect) }
    }

    /** A layout of the text at the given width. */
    @JvmStatic
    fun createWorkingLayout(text: CharSequence, alignment: Layout.Alignment, paint: TextPaint, width: Int): StaticLayout =
        StaticLayout.Builder.obtain(text, 0, text.length, paint, maxOf(0, width))
            .setAlignment(alignment)
            .setIncludePad(false)
            .build()

    /** A layout of at most maxLines lines at the given width, the last one ending in an ellipsis if cut. */
    @JvmStatic
    fun trimChars(text: CharSequence, alignment: Layout.Alignment, maxLines: Int, paint: TextPaint, width: Int): StaticLayout =
        StaticLayout.Builder.obtain(text, 0, text.length, paint, maxOf(0, width))
            .setAlignment(alignment)
            .setIncludePad(false)
            .setMaxLines(maxOf(1, maxLines))
            .setEllipsize(TextUtils.TruncateAt.END)
            .setEllipsizedWidth(maxOf(0, width))
            .build()

    @JvmStatic
    fun trimChars(text: CharSequence, maxLines: Int, paint: TextPaint, width: Int): StaticLayout =
        trimChars(text, Layout.Alignment.ALIGN_NORMAL, maxLines, paint, width)

    private fun destination(bitmap: Bitmap, rect: Rect, crop: Boolean, out: Rect) {
        val bw = bitmap.width.toFloat()
        val bh = bitmap.height.toFloat()
        if (bw == 0f || bh == 0f || rect.isEmpty) {
            out.set(rect)
            return
        }
        val sx = rect.width() / bw
        val sy = rect.height() / bh
        val scale = if (crop) maxOf(sx, sy) else minOf(sx, sy)
        val w = (bw * scale).toInt()
        val h = (bh * scale).toInt()
        val left = rect.left + (rect.width() - w) / 2
        val top = rect.top + (rect.height() - h) / 2
        out.set(left, top, left + w, top + h)
    }

    private fun draw(canvas: Canvas, bitmap: Bitmap, clip: Rect?, dst: Rect, src: Rect, filter: Boolean, alpha: Int, xferModeSrc: Boolean) {
        if (bitmap.isRecycled) return
        paint.isFilterBitmap = filter
        paint.alpha = alpha.coerceIn(0, 255)
        paint.xfermode = if (xferModeSrc) xferSrc else null
        if (clip != null) {
            canvas.save()
            canvas.clipRect(clip)
            canvas.drawBitmap(bitmap, src, dst, paint)
            canvas.restore()
        } else canvas.drawBitmap(bitmap, src, dst, paint)
    }
}

/** ImageUtils.DrawImage as a plain function. */
@JvmName("drawImage")
fun DrawImage(canvas: Canvas, bitmap: Bitmap, rect: Rect, crop: Boolean, filter: Boolean, alpha: Int, xferModeSrc: Boolean) =
    ImageUtils.DrawImage(canvas, bitmap, rect, crop, filter, alpha, xferModeSrc)

/** ImageUtils.DrawImage on the canvas. */
fun Canvas.DrawImage(bitmap: Bitmap, rect: Rect, crop: Boolean) = ImageUtils.DrawImage(this, bitmap, rect, crop)

fun Canvas.DrawImage(bitmap: Bitmap, rect: Rect, crop: Boolean, filter: Boolean, alpha: Int, xferModeSrc: Boolean) =
    ImageUtils.DrawImage(this, bitmap, rect, crop, filter, alpha, xferModeSrc)

/** ImageUtils.trimChars as a plain function. */
fun trimChars(text: CharSequence, maxLines: Int, paint: TextPaint, width: Int): StaticLayout =
    ImageUtils.trimChars(text, maxLines, paint, width)

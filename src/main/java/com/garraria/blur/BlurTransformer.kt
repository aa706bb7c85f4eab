package com.garraria.blur

import android.graphics.Bitmap
import com.garraria.bitmap.BitmapUtils

/** Blurred copies of bitmaps. */
object BlurTransformer {

    /**
     * Scales the bitmap down to maxSide, then blurs it with radius pixels (three box-blur passes,
     * close to a Gaussian). Null when the bitmap can't be read.
     */
    @JvmStatic
    fun transformToMaxSize(bitmap: Bitmap, radius: Int, maxSide: Int): Bitmap? = try {
        val scaled = BitmapUtils.transformToMaxSize(bitmap, maxSide)
        val w = scaled.width
        val h = scaled.height
        val pixels = IntArray(w * h)
        scaled.getPixels(pixels, 0, w, 0, 0, w, h)
        if (radius > 0) repeat(3) {
            boxBlur(pixels, w, h, radius, horizontal = true)
            boxBlur(pixels, w, h, radius, horizontal = false)
        }
        Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    } catch (t: Throwable) {
        null
    }

    // One box-blur pass along rows or columns, averaging each channel over 2 * radius + 1 pixels.
    private fun boxBlur(px: IntArray, w: Int, h: Int, radius: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val len = if (horizontal) w else h
        val line = IntArray(len)
        for (l in 0 until lines) {
            for (i in 0 until len) line[i] = px[if (horizontal) l * w + i else i * w + l]
            var a = 0; var r = 0; var g = 0; var b = 0
            for (k in -radius..radius) {
                val c = line[k.coerceIn(0, len - 1)]
                a += c ushr 24; r += (c shr 16) and 0xFF; g += (c shr 8) and 0xFF; b += c and 0xFF
            }
            val n = 2 * radius + 1
            for (i in 0 until len) {
                px[if (horizontal) l * w + i else i * w + l] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
                val out = line[(i - radius).coerceIn(0, len - 1)]
                val inn = line[(i + radius + 1).coerceIn(0, len - 1)]
                a += (inn ushr 24) - (out ushr 24)
                r += ((inn shr 16) and 0xFF) - ((out shr 16) and 0xFF)
                g += ((inn shr 8) and 0xFF) - ((out shr 8) and 0xFF)
                b += (inn and 0xFF) - (out and 0xFF)
            }
        }
    }
}

package com.garraria.bitmap

import android.graphics.Bitmap

object BitmapUtils {
    private const val DEFAULT_MAX_SIDE = 1024

    /** The bitmap scaled down so its longer side is at most maxSide; a small enough one as it is. */
    @JvmStatic
    @JvmOverloads
    fun transformToMaxSize(bitmap: Bitmap, maxSide: Int = DEFAULT_MAX_SIDE): Bitmap {
        val side = maxOf(bitmap.width, bitmap.height)
        if (side <= maxSide || side == 0) return bitmap
        val scale = maxSide.toFloat() / side
        val w = maxOf(1, (bitmap.width * scale).toInt())
        val h = maxOf(1, (bitmap.height * scale).toInt())
        return Bitmap.createScaledBitmap(bitmap, w, h, true)
    }
}

package com.session.maps.clusters

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.garraria.image.ImageLoader

/**
 * The marker of a store: a dot of the store's colour in a white ring, [size] pixels across.
 */
class SessiaBulletHelper(private val size: Int) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun createMarker(color: Int): BitmapDescriptor {
        // One bitmap per size and colour, shared through the image memory cache.
        val key = "SessiaBullet $size $color"
        val bitmap = ImageLoader.getBitmapFromMemCache(key) ?: Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            val r = size / 2f
            paint.color = Color.WHITE
            canvas.drawCircle(r, r, r, paint)
            paint.color = color
            canvas.drawCircle(r, r, r * 0.7f, paint)
            ImageLoader.addBitmapToMemoryCache(key, it)
        }
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}

package com.session.maps.clusters

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import com.garraria.image.ImageLoader

/**
 * Loads the image of a gift marker and puts it, made up by [compose], on the item's marker when
 * it arrives.
 */
class SessiaCustomGiftBulletHelper(val clusterManager: ClusterManager) {

    private val handler = Handler(Looper.getMainLooper())

    fun load(item: ClusterMarkerItem, url: String, compose: (Bitmap) -> Bitmap) {
        ImageLoader.Load({ drawable ->
            val icon = (drawable as? BitmapDrawable)?.bitmap
            // Posted: a cached image comes back at once, before the item's marker is on the map.
            if (icon != null) handler.post { clusterManager.apply { item.createBitmap(compose(icon)) } }
        }, url)
    }
}

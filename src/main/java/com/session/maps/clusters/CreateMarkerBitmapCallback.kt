/*
 * Handles a loaded image: a null bitmap is ignored, while a non-null one is evicted from the
 * memory cache by URL and passed to item.createBitmap inside the helper's clusterManager scope.
 */
package com.session.maps.clusters

import android.graphics.Bitmap
import com.garraria.image.ImageLoader

private class CreateMarkerBitmapCallback(
    private val url: String,
    private val helper: SessiaCustomGiftBulletHelper,
    private val item: ClusterMarkerItem
) : (Bitmap?) -> Unit {
    override fun invoke(bitmap: Bitmap?) {
        bitmap?.let { icon ->
            ImageLoader.removeBitmapFromMemCache(url)
            helper.clusterManager.apply { item.createBitmap(icon) }
        }
    }

}

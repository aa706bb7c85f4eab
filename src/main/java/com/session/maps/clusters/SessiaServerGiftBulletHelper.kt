package com.session.maps.clusters

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.garraria.Dimens
import com.garraria.ui.MarkerSize
import com.garraria.setting.SettingHelper
import com.garraria.updater.int
import com.garraria.updater.string

/**
 * The markers of gifts, drawn from the image the server gives ("marker_image"). A gift the user
 * has opened (its id kept in [viewedArrayStorage]) is drawn in grey.
 */
class SessiaServerGiftBulletHelper(
    clusterManager: ClusterManager,
    private val viewedArrayStorage: SettingHelper.Storage<ArrayList<Int>>,
) {
    private val loader = SessiaCustomGiftBulletHelper(clusterManager)
    private val size = Dimens.d40
    private val placeholder = SessiaBulletHelper(size)

    private fun isViewed(item: ClusterMarkerItem) = item.data.int("id")?.let { viewedArrayStorage.get().contains(it) } == true

    /** A plain dot at once; the image replaces it when it has loaded. */
    fun createMarker(item: ClusterMarkerItem): BitmapDescriptor {
        item.markerSize = MarkerSize(size, size)
        item.data.string("marker_image")?.let { url -> loader.load(item, url) { compose(it, isViewed(item)) } }
        return placeholder.createMarker(Color.LTGRAY)
    }

    /** Keeps the gift as opened and greys its marker. */
    fun markViewed(item: ClusterMarkerItem) {
        val id = item.data.int("id") ?: return
        val viewed = viewedArrayStorage.get()
        if (viewed.contains(id)) return
        viewed.add(id)
        viewedArrayStorage.save(viewed)
        item.data.string("marker_image")?.let { url -> loader.load(item, url) { compose(it, true) } }
    }

    private fun compose(icon: Bitmap, viewed: Boolean): Bitmap {
        val key = "SessiaGift ${icon.hashCode()} $viewed"
        cache[key]?.let { return it }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        if (viewed) paint.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
        Canvas(bitmap).drawBitmap(icon, null, Rect(0, 0, size, size), paint)
        cache[key] = bitmap
        return bitmap
    }

    companion object {
        private val cache = HashMap<String, Bitmap>()

        /** Drops the drawn gift markers (low memory, or the user's data cleared). */
        @JvmStatic
        fun cleanCache() {
            cache.clear()
        }
    }
}

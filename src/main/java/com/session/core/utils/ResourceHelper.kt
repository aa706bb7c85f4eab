package com.session.core.utils

import android.graphics.Bitmap
import com.bumptech.glide.load.Option
import com.session.core.CoreConst
import com.session.core.drawable.createUrlGetter
import com.garraria.EventsUtils
import com.garraria.image.ImageLoader
import com.garraria.setting.SettingHelper.Storage

/**
 * The app's images kept on the server ("resources"): a name like "ic_back_svg" stands for the
 * file "ic_back.svg". SVGs are drawn at a scale and an optional tint.
 */
object ResourceHelper {
    private val extensions = setOf("png", "jpg", "jpeg", "gif", "svg", "webp")

    /** Raised when the server announces new resources, so their URLs change. */
    private val version = Storage(EventsUtils.Id("ResourceHelper_version"), 0)

    /** Glide options of the resource decoding. */
    @JvmField val scaleOption: Option<Double> = Option.memory("com.session.core.utils.ResourceHelper.scale", 2.0)
    @JvmField val colorOption: Option<Int> = Option.memory("com.session.core.utils.ResourceHelper.color")

    private fun fileName(name: String): String {
        val i = name.lastIndexOf('_')
        return if (i > 0 && name.substring(i + 1) in extensions) name.substring(0, i) + "." + name.substring(i + 1) else name
    }

    @JvmStatic
    fun getUrl(name: String): String {
        val v = version.get()
        return CoreConst.Domain() + "resources/" + fileName(name) + (if (v > 0) "?v=$v" else "")
    }

    /** The memory cache key of the resource drawn at that scale and tint. */
    @JvmStatic
    fun getBitmapKey(name: String, svgScale: Double, svgColor: Int?): String {
        val url = getUrl(name)
        return if (url.contains(".svg")) "$url $svgScale $svgColor" else url
    }

    /** The bitmap when it is in memory; otherwise null, and callback gets it once loaded. */
    @JvmStatic
    fun getBitmapOrDownload(name: String, svgScale: Double, svgColor: Int?, callback: (Bitmap?) -> Unit): Bitmap? =
        createUrlGetter(getUrl(name), svgScale, svgColor)(callback)

    /** Starts loading the resource so it is ready when shown. */
    @JvmStatic
    fun checkBitmap(name: String) {
        getBitmapOrDownload(name, 2.0, null) {}
    }

    /** New resources on the server: the cached ones are dropped and the next loads fetch them. */
    @JvmStatic
    fun checkUpdates() {
        val base = CoreConst.Domain() + "resources/"
        for (key in ImageLoader.getMemCacheKeys().toList()) {
            if (key.startsWith(base)) ImageLoader.removeBitmapFromMemCache(key)
        }
        version.save(version.get() + 1)
    }
}

package com.garraria

import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * App strings and screen sizes. Strings come from the string source the app installs, falling
 * back to the key itself.
 */
object AppResources {

    /** Supplies translated strings by key, or by Android string resource id. */
    interface StringSource {
        fun getString(id: String): String
        fun getString(id: Int): String?
    }

    @JvmStatic
    @Volatile
    var stringProvider: StringSource? = null

    private val resources: Resources
        get() = try {
            AppContext.get().resources
        } catch (e: IllegalStateException) {
            Resources.getSystem()
        }

    private val metrics: DisplayMetrics
        get() = resources.displayMetrics

    @JvmStatic
    fun getStr(key: String): String = stringProvider?.getString(key) ?: key

    /** The string resource with this name, translated when the string source knows it. */
    @JvmStatic
    fun getStringResourceByName(name: String): String? {
        val context = try {
            AppContext.get()
        } catch (e: IllegalStateException) {
            return null
        }
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        if (id == 0) return null
        return stringProvider?.getString(id) ?: context.getString(id)
    }

    /** Screen width in pixels. */
    @JvmStatic
    fun getW(): Float = metrics.widthPixels.toFloat()

    val w: Float
        @JvmName("w") get() = getW()

    /** Screen height in pixels. */
    val h: Float
        @JvmName("h") get() = metrics.heightPixels.toFloat()

    val density: Float
        @JvmName("density") get() = metrics.density

    /** The device's own density, before any display-size setting scales it. */
    val densityNotScaled: Float
        @JvmName("densityNotScaled") get() = DisplayMetrics.DENSITY_DEVICE_STABLE / DisplayMetrics.DENSITY_DEFAULT.toFloat()

    /** A text size of n sp in pixels. */
    @JvmStatic
    fun getRealSizeInt(n: Int): Int = (n * metrics.scaledDensity + 0.5f).toInt()
}

/*
 * Maps status-tier filenames to drawable resources and returns the bitmap from a shared resource
 * cache. Each enum entry carries its drawable id, and getByFilename turns a filename into that
 * entry's cached bitmap.
 */
package com.session.core.utils

import android.graphics.Bitmap
import com.session.core.R
import com.garraria.image.ResourceBitmapCache

internal enum class StatusIcon(val bitmapRes: Int) {
    GOLD(R.drawable.gold),
    PLATINUM(R.drawable.platinum),
    BRONZE(R.drawable.bronze),
    SILVER(R.drawable.silver),
    MP(R.drawable.mp),
    PEARL(R.drawable.pearl),
    SAPPHIRE(R.drawable.sapphire),
    RUBY(R.drawable.ruby),
    EMERALD(R.drawable.emerald),
    DIAMOND(R.drawable.diamond),
    DIAMOND1(R.drawable.diamond1),
    DIAMOND2(R.drawable.diamond2),
    DIAMOND3(R.drawable.diamond3),
    DIAMOND_PRES(R.drawable.pres_diamond),
    ;

    companion object {
        /**
         * Matching is exact and case sensitive. Only platinum, gold, bronze, silver and mp also
         * match without ".png", and DIAMOND_PRES matches "pres-diamond.png" rather than its enum
         * name. For example, "ruby.png" loads R.drawable.ruby, while "ruby", "Ruby.png" or null
         * return null without a cache lookup.
         */
        @JvmStatic
        fun getByFilename(name: String?): Bitmap? = when (name) {
            PLATINUM.name.lowercase() -> PLATINUM.bitmapRes
	        GOLD.name.lowercase() -> GOLD.bitmapRes
	        BRONZE.name.lowercase() -> BRONZE.bitmapRes
	        SILVER.name.lowercase() -> SILVER.bitmapRes
	        MP.name.lowercase() -> MP.bitmapRes
            "${PLATINUM.name.lowercase()}.png" -> PLATINUM.bitmapRes
	        "${GOLD.name.lowercase()}.png" -> GOLD.bitmapRes
	        "${BRONZE.name.lowercase()}.png" -> BRONZE.bitmapRes
	        "${SILVER.name.lowercase()}.png" -> SILVER.bitmapRes
	        "${MP.name.lowercase()}.png" -> MP.bitmapRes
	        "${PEARL.name.lowercase()}.png" -> PEARL.bitmapRes
	        "${SAPPHIRE.name.lowercase()}.png" -> SAPPHIRE.bitmapRes
	        "${RUBY.name.lowercase()}.png" -> RUBY.bitmapRes
	        "${EMERALD.name.lowercase()}.png" -> EMERALD.bitmapRes
	        "${DIAMOND.name.lowercase()}.png" -> DIAMOND.bitmapRes
	        "${DIAMOND1.name.lowercase()}.png" -> DIAMOND1.bitmapRes
	        "${DIAMOND2.name.lowercase()}.png" -> DIAMOND2.bitmapRes
	        "${DIAMOND3.name.lowercase()}.png" -> DIAMOND3.bitmapRes
	        "pres-diamond.png" -> DIAMOND_PRES.bitmapRes
            else -> null
        }?.let { bitmapRes -> ResourceBitmapCache.get(bitmapRes) }
    }
}

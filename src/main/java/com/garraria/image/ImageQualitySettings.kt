/*
 * Works out target image dimensions from a fraction of AppResources.w. Width is rounded to the
 * nearest ten and clamped to minW..maxW. Height is set only when the crop type has an aspect
 * ratio. Each preset is built lazily, so it uses the width value at its first access and keeps it.
 */
package com.garraria.image

import com.garraria.AppResources
import kotlin.math.roundToInt

class ImageQualitySettings(
    sizePersent: Float,
    cropType: CropType? = null,
    minW: Int = 100,
    maxW: Int = 1200
) {
    /**
     * Example: with w = 1080 and a fraction of 0.05, the product is 54, which rounds to 50 and is
     * then raised to the minimum of 100.
     */
    val width: Int = round10(AppResources.w * sizePersent).coerceIn(minW, maxW)

    /**
     * Height is the width divided by the ratio, for example 810 / 1.5 = 540, and null when there
     * is no crop.
     */
    val height: Int? = cropType?.aspectRatio?.toDouble()?.let { ar ->
        (width / ar).roundToInt()
    }

    var isCrop: Boolean = cropType?.aspectRatio != null
        private set

    private fun round10(v: Float): Int = ((v / 10).roundToInt() * 10)

    companion object {
        val ONE_TILE_NCA_PRESET by lazy { ImageQualitySettings(0.75f) }
        val ONE_TILE_4x3_PRESET by lazy { ImageQualitySettings(0.75f, CropType.RECT4x3) }
        val TWO_TILES_4x3_PRESET by lazy { ImageQualitySettings(0.40f, CropType.RECT4x3) }
        val THREE_TILES_4x3_PRESET by lazy { ImageQualitySettings(0.25f, CropType.RECT4x3) }
        val THREE_TILES_1x1_PRESET by lazy { ImageQualitySettings(0.25f, CropType.RECT1x1) }
        val FOUR_TILES_1x1_PRESET by lazy { ImageQualitySettings(0.15f, CropType.RECT1x1) }
        val FOUR_TILES_NCA_PRESET by lazy { ImageQualitySettings(0.15f) }
        val COMMENT_IMAGE_NCA_PRESET by lazy { ImageQualitySettings(0.25f) }
        val STICKER_IMAGE_NCA_PRESET by lazy { ImageQualitySettings(0.25f) }

        val MINI_TILES_1x1_PRESET by lazy { ImageQualitySettings(0.05f, CropType.RECT1x1) }
    }
}

/*
 * Collects options for a file pick into one PickFileParams through a fluent chain: scaledImage
 * creates the builder and sets the maximum dimension (1400 by default), each option method changes
 * the shared params and returns the builder, and resultFile or resultUrl stores a callback and
 * returns that same params object.
 */
package com.session.core.utils

import com.garraria.image.CropType

class PickFileParamsBuilder private constructor() {
    companion object {
        const val waitMaxDimensionConst = 1400

        fun scaledImage(waitMaxDimension: Int = waitMaxDimensionConst): PickFileParamsBuilder {
            return PickFileParamsBuilder().apply {
                data.waitMaxDimension = waitMaxDimension
            }
        }
    }

    private val data = PickFileParams()

    fun video(onlyVideo: Boolean = false) = apply {
        data.withVideo = true
        data.onlyVideo = onlyVideo
    }
    fun editor(cropType: CropType = CropType.RECT, expectedWidth: Int? = null) = apply {
        data.withEditor = true
        data.cropType = cropType
        data.expectedWidth = expectedWidth
    }
    /**
     * Avatar preset: a circular 1:1 crop with an expected width of 300.
     */
    fun editorAvatar() = editor(CropType.CIRCLE1x1, 300)
    fun editorFor(bitmap: android.graphics.Bitmap?) = apply {
        data.editBitmap = bitmap
    }
    fun noGallery() = apply {
        data.withGallery = false
    }
    /**
     * The title map is created on first use, and a repeated title replaces its earlier callback.
     */
    fun addCustomTitle(title: String, callback: () -> Unit) = apply {
        val value = data.customSelectorTitles
            ?: HashMap<String, () -> Unit>().also { data.customSelectorTitles = it }
        value[title] = callback
    }
    fun title(title: String?) = apply {
        data.title = title
    }

    /**
     * Both terminal methods return the same instance, so calling both leaves both callbacks set.
     */
    fun resultFile(callback: (PickFileUtils.DataPickFile?) -> Unit): PickFileParams {
        val d = data
        d.callbackFile = callback
        return d
    }

    fun resultUrl(callback: (PickFileUtils.DataPickFile?, String?) -> Unit): PickFileParams {
        val d = data
        d.callbackUrl = callback
        return d
    }
}

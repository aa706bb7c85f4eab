/*
 * Describes one video item for a list: its source url, preview given as a url or Base64 string,
 * crop, aspect, audio and laziness flags, and an optional hook that receives the UINavShell.
 * Identity and change detection are split: id hashes a fixed tag plus url only, while modifyId
 * reuses hashCode over the content fields. So two items with the same url share one id even when,
 * say, quality differs, but their modifyId usually differs.
 */
package com.session.core.interfaces

import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.CropType
import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest

class DataVideoPlayer(
    val url: String,
    val quality: VideoQuality = VideoQuality.All,
    val previewUrl: String? = null,
    val cropPreview: CropType = CropType.Crop,
    val previewBase64: String? = null,
    val colorBg: Int? = null,
    val clickable: Boolean = false,
    val callbackOpenBeforePlayer: ((UINavShell) -> Unit)? = null,
    val hasPlayIconAfterError: Boolean = true,
    val customAspect: Double? = null,
    val lazy: Boolean = true,
    val cropVideo: Boolean = true,
    val hasAudio: Boolean = false,
    val animatedPreview: Boolean = false
) : IListRequest.IdentifiableItem {
    /**
     * Keyed on url alone, so changing any other field leaves the id unchanged.
     */
    override val id: Int
        get() = FormHashCalculator.Get(
            "DataVideoPlayer",
            url
        )
    /**
     * Recomputed on each read, so it tracks every field hashCode covers, barring hash collisions.
     */
    override val modifyId: Int
        get() = this.hashCode()

    // Two players are equal when their hashed content fields match
    override fun equals(other: Any?): Boolean = this === other || (other is DataVideoPlayer &&
        url == other.url && quality == other.quality && previewUrl == other.previewUrl &&
        previewBase64 == other.previewBase64 && colorBg == other.colorBg &&
        clickable == other.clickable && hasPlayIconAfterError == other.hasPlayIconAfterError &&
        customAspect == other.customAspect && lazy == other.lazy &&
        cropPreview == other.cropPreview && cropVideo == other.cropVideo &&
        hasAudio == other.hasAudio && animatedPreview == other.animatedPreview)

    /**
     * Covers the same thirteen fields as equals and leaves out callbackOpenBeforePlayer, so a new
     * lambda alone changes neither equality nor modifyId.
     */
    override fun hashCode(): Int {
        return FormHashCalculator.Get(
            url,
            quality,
            previewUrl,
            previewBase64,
            colorBg,
            clickable,
            hasPlayIconAfterError,
            customAspect,
            lazy,
            cropPreview,
            cropVideo,
            hasAudio,
            animatedPreview
        )
    }
}

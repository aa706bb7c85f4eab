package com.session.core.utils.imageselector

import android.content.Context
import android.widget.TextView
import com.session.core.extensions.hideProgress
import com.session.core.extensions.showProgress
import com.session.core.utils.PickFileHelper
import com.session.core.utils.PickFileUtils
import com.garraria.ToastHelper

/**
 * Picks one picture, or with isVideo a picture or a video (only a video with isVideoOnly), and
 * uploads it. onChange gets the storage keys: of the picture, or of a video's preview and of the
 * video.
 */
class UISingleMediaSelector @JvmOverloads constructor(
    context: Context,
    isVideo: Boolean,
    isVideoOnly: Boolean = false,
) : BaseUISingleSelector(context, isVideo, isVideoOnly) {
    private var onChange: ((imagePath: String?, videoPath: String?) -> Unit)? = null

    val titleText: TextView
        @JvmName("titleText") get() = titleView

    fun getTitleText(): TextView = titleView

    /** Longest side of the picture. */
    fun setSize(size: Int) = setMaxSize(size)

    fun setOnChange(callback: (imagePath: String?, videoPath: String?) -> Unit) {
        onChange = callback
    }

    /** Shows the picture at url (already chosen). */
    fun setImage(url: String?) = showUrl(url)

    /** Shows an already chosen video by its preview picture. */
    fun setVideo(video: String?, image: String?) = showUrl(image ?: video)

    override fun onPicked(file: PickFileUtils.DataPickFile) {
        showPicked(file)
        showProgress()
        PickFileHelper.uploadPickedFile(file) { result ->
            hideProgress()
            when {
                result.key == null && result.url == null -> ToastHelper.show(result.error ?: uploadError())
                PickFileHelper.isVideo(file) -> onChange?.invoke(result.preview, result.key)
                else -> onChange?.invoke(result.key, null)
            }
        }
    }
}

package com.session.core.interfaces

import android.content.Context
import android.graphics.Canvas
import android.view.View
import android.widget.RelativeLayout

/**
 * A video player view, also shown as a post attachment.
 */
abstract class BaseUIVideoPlayer(context: Context) : RelativeLayout(context), IUIItemAttach {
    /**
     * Draws over the player after its children.
     */
    var overlayDrawer: ((Canvas) -> Unit)? = null

    abstract fun getDataVideo(): DataVideoPlayer?

    abstract fun setDataVideo(dataVideo: DataVideoPlayer?)

    abstract fun setData(data: DataVideoPlayer)

    /**
     * The preview shown until the video plays.
     */
    abstract fun getUiPreview(): View
}

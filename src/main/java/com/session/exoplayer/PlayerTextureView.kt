package com.session.exoplayer

import android.content.Context
import android.view.TextureView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * The surface a player draws its video on. With [cropped] the video fills the view and its edges
 * are cut off; otherwise it fits inside the view.
 */
class PlayerTextureView(context: Context) : TextureView(context) {

    var cropped: Boolean = true
        set(value) {
            field = value
            player?.videoScalingMode = scalingMode()
        }

    /** The player shown here; null when none is. */
    var player: SimpleExoPlayer? = null
        set(value) {
            if (field !== value) field?.clearVideoTextureView(this)
            field = value
            value?.videoScalingMode = scalingMode()
            value?.setVideoTextureView(this)
        }

    private fun scalingMode() =
        if (cropped) C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING else C.VIDEO_SCALING_MODE_SCALE_TO_FIT
}

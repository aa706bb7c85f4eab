/*
 * Reacts to a media load error by showing the owner view's play icon, so a failed progressive
 * source leaves a preview with a play icon instead of an empty player.
 */
package com.session.exoplayer

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import java.io.IOException

class PlayerLoadErrorListener(
    private val owner: UIVideoPlayerLazy,
    private val player: SimpleExoPlayer,
) : MediaSourceEventListener {

    override fun onLoadError(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        // Errors from a player that the owner has already replaced or cleared are ignored, because
        // mPlayerView.player no longer matches it.
        if (owner.mPlayerView.player == player) owner.getUiPreview().showPlayIcon()
    }

}

/*
 * Handles a load error on the HLS source by restarting playback on the same player from the plain
 * URL as a progressive source. The replacement source gets a PlayerLoadErrorListener, so a second
 * failure ends with the play icon rather than another retry. Nothing happens if the owner view has
 * already moved on to another player.
 */
package com.session.exoplayer

import android.os.Handler
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import java.io.IOException

class PlayerSourceListener(
    private val owner: UIVideoPlayerLazy,
    private val player: SimpleExoPlayer,
    private val url: String,
    private val handler: Handler
) : MediaSourceEventListener {

    override fun onLoadError(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        // HLS failed to load: fall back to the plain progressive source
        if (owner.mPlayerView.player == player) {
            // Uses the shared data source factory and the bare url, without the quality postfix
            // that was appended for the HLS URI.
            val mediaSource =
                ProgressiveMediaSource
                    .Factory(UIVideoPlayerLazy.mediaDataSourceFactory)
                    .createMediaSource(
                        MediaItem.Builder()
                            .setUri(url)
                            .build()
                    )

            // The listener is attached on the same main-thread handler as the HLS listener, so the
            // owner check and the UI change run on the main thread.
            mediaSource.addEventListener(
                handler,
                PlayerLoadErrorListener(owner, player)
            )

            // Passing true resets the position to the default start. prepare must follow, or the
            // new source is never loaded.
            player.setMediaSource(
                mediaSource,
                true
            )

            player.prepare()
        }
    }

}

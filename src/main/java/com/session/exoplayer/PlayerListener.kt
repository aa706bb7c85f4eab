package com.session.exoplayer

import android.view.View
import com.google.android.exoplayer2.Player
import com.session.core.extensions.visible

/**
 * Hides the preview of [owner] once its player plays, and shows it again when playback ends.
 */
class PlayerListener(private val owner: UIVideoPlayerLazy) : Player.Listener {

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) owner.getUiPreview().visibility = View.GONE
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) owner.getUiPreview().visible()
    }
}

/*
 * Plays the url in the intent's data in a looping player on a texture view that fits the video
 * rather than cropping it, with a back icon on top. The companion map of positions is shared by
 * every instance: onCreate seeks to the stored position before prepare, and onPause stores the
 * current content position, so leaving and reopening the same url resumes there. onResume plays
 * again, and onDestroy releases the player and clears the field, so later calls skip it.
 */
package com.session.exoplayer

import android.graphics.Color
import android.os.Bundle
import android.widget.RelativeLayout
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.session.core.activity.BaseActivity
import com.session.core.ui.shell.UIShellIconBack
import com.garraria.Dimens
import com.garraria.Display

/**
 * Plays the video of the intent's data url full screen, from the position a feed player left it
 * at, and keeps the position when it leaves.
 */
class VideoPlayerActivity : BaseActivity() {

    companion object {
        /** Playback positions in ms, by video url. */
        @JvmField
        val mapPositions = HashMap<String, Long>()
    }

    private var player: SimpleExoPlayer? = null
    private var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.data?.toString()
        // With no data url there is nothing to play; finishing before any player is built leaves
        // player null, so onPause, onResume and onDestroy do nothing.
        if (url == null) {
            finish()
            return
        }
        this.url = url
        val root = RelativeLayout(this)
        root.setBackgroundColor(Color.BLACK)
        val view = PlayerTextureView(this)
        root.addView(view, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        root.addView(UIShellIconBack(this).apply { setOnClickListener { finish() } },
            RelativeLayout.LayoutParams(UIShellIconBack.widthConst, Dimens.d50).apply { topMargin = Display.topPadding })
        setContentView(root)

        player = SimpleExoPlayer.Builder(this).build().also {
            it.repeatMode = Player.REPEAT_MODE_ALL
            // The second argument resets the position to the start; the seek below then moves it
            // to the stored one.
            it.setMediaSource(
                ProgressiveMediaSource.Factory(UIVideoPlayerLazy.mediaDataSourceFactory)
                    .createMediaSource(MediaItem.Builder().setUri(url).build()),
                true
            )
            // A url that was never paused here has no entry, so playback starts at 0.
            mapPositions[url]?.let { position -> it.seekTo(position) }
            it.prepare()
            it.playWhenReady = true
            view.cropped = false
            view.player = it
        }
    }

    override fun onPause() {
        super.onPause()
        val player = player ?: return
        url?.let { mapPositions[it] = player.contentPosition }
        player.pause()
    }

    override fun onResume() {
        super.onResume()
        player?.play()
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        player = null
    }
}

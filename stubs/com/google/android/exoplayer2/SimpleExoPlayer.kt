// Stand-in for ExoPlayer's SimpleExoPlayer: a player that keeps its state, position and listeners but decodes and shows nothing; a prepared source is ready at once.
package com.google.android.exoplayer2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.TextureView
import com.google.android.exoplayer2.source.MediaSource
import java.util.concurrent.CopyOnWriteArraySet

class SimpleExoPlayer private constructor() : Player {

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        fun build() = SimpleExoPlayer()
    }

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArraySet<Player.Listener>()
    private var mediaSource: MediaSource? = null
    private var released = false

    var repeatMode = Player.REPEAT_MODE_OFF
    var volume = 1f
    var videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT

    // The view the video would be drawn on; nothing is drawn.
    private var textureView: TextureView? = null

    fun setVideoTextureView(textureView: TextureView?) {
        this.textureView = textureView
    }

    fun clearVideoTextureView(textureView: TextureView?) {
        if (textureView != null && textureView === this.textureView) this.textureView = null
    }

    var playbackState = Player.STATE_IDLE
        private set

    var playWhenReady = false
        set(value) {
            val wasPlaying = isPlaying
            field = value
            playingChanged(wasPlaying)
        }

    val isPlaying: Boolean
        get() = playWhenReady && playbackState == Player.STATE_READY

    // Playback time counts while playing, from the elapsed-realtime clock.
    private var positionMs = 0L
    private var playingSinceMs = 0L

    val contentPosition: Long
        get() = positionMs + if (isPlaying) SystemClock.elapsedRealtime() - playingSinceMs else 0

    /** Nothing is decoded, so the duration is never known. */
    val contentDuration: Long
        get() = C.TIME_UNSET

    fun addListener(listener: Player.Listener) {
        listeners += listener
    }

    fun removeListener(listener: Player.Listener) {
        listeners -= listener
    }

    fun setMediaSource(mediaSource: MediaSource, resetPosition: Boolean) {
        this.mediaSource = mediaSource
        if (resetPosition) {
            positionMs = 0
            playingSinceMs = SystemClock.elapsedRealtime()
        }
    }

    /** Buffers, then is ready on the main thread once this call has returned. */
    fun prepare() {
        if (released || mediaSource == null || playbackState != Player.STATE_IDLE) return
        setState(Player.STATE_BUFFERING)
        handler.post { if (!released && playbackState == Player.STATE_BUFFERING) setState(Player.STATE_READY) }
    }

    fun seekTo(positionMs: Long) {
        this.positionMs = positionMs
        playingSinceMs = SystemClock.elapsedRealtime()
    }

    fun play() {
        playWhenReady = true
    }

    fun pause() {
        playWhenReady = false
    }

    /** Keeps the media and the position; prepare() starts again. */
    fun stop() {
        setState(Player.STATE_IDLE)
    }

    fun release() {
        stop()
        released = true
        mediaSource = null
        listeners.clear()
        handler.removeCallbacksAndMessages(null)
    }

    private fun setState(state: Int) {
        if (state == playbackState) return
        val wasPlaying = isPlaying
        playbackState = state
        listeners.forEach { it.onPlaybackStateChanged(state) }
        playingChanged(wasPlaying)
    }

    private fun playingChanged(wasPlaying: Boolean) {
        val playing = isPlaying
        if (playing == wasPlaying) return
        if (playing) playingSinceMs = SystemClock.elapsedRealtime()
        else positionMs += SystemClock.elapsedRealtime() - playingSinceMs
        listeners.forEach { it.onIsPlayingChanged(playing) }
    }
}

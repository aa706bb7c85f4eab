package com.session.core.utils

import android.media.AudioAttributes
import android.media.MediaPlayer
import com.garraria.EventsUtils
import com.garraria.Logger
import java.io.File

/**
 * One audio track at a time (voice messages, audio attachments). Each change of state sends its
 * event with the track's url (or file path) as data.
 */
object Player {
    @JvmField val EVENT_PREPARING: Int? = EventsUtils.Id("Player_EVENT_PREPARING")
    @JvmField val EVENT_PLAY: Int? = EventsUtils.Id("Player_EVENT_PLAY")
    @JvmField val EVENT_PAUSE: Int? = EventsUtils.Id("Player_EVENT_PAUSE")
    @JvmField val EVENT_CLOSE: Int? = EventsUtils.Id("Player_EVENT_CLOSE")
    @JvmField val EVENT_ERROR: Int? = EventsUtils.Id("Player_EVENT_ERROR")

    private var player: MediaPlayer? = null
    private var url: String? = null
    private var preparing = false

    @JvmStatic
    fun IsPreparing(url: String?): Boolean = url != null && url == this.url && preparing

    @JvmStatic
    fun IsPlaying(url: String?): Boolean = url != null && url == this.url && player?.isPlaying == true

    /** The track is loaded (playing or paused). */
    @JvmStatic
    fun IsLoad(url: String?): Boolean = url != null && url == this.url && player != null && !preparing

    @JvmStatic
    fun Start(file: File) = start(file.path)

    @JvmStatic
    fun Start(url: String) = start(url)

    private fun start(source: String) {
        Close()
        url = source
        preparing = true
        val mp = MediaPlayer()
        player = mp
        try {
            mp.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            mp.setDataSource(source)
            mp.setOnPreparedListener {
                if (player !== it) return@setOnPreparedListener
                preparing = false
                it.start()
                EventsUtils.Event(EVENT_PLAY!!, source)
            }
            mp.setOnCompletionListener { if (player === it) Close() }
            mp.setOnErrorListener { p, _, _ ->
                if (player === p) {
                    release()
                    EventsUtils.Event(EVENT_ERROR!!, source)
                }
                true
            }
            EventsUtils.Event(EVENT_PREPARING!!, source)
            mp.prepareAsync()
        } catch (e: Exception) {
            Logger.send("ErrorPlayer", e)
            release()
            EventsUtils.Event(EVENT_ERROR!!, source)
        }
    }

    @JvmStatic
    fun Pause() {
        val mp = player ?: return
        if (!preparing && mp.isPlaying) {
            mp.pause()
            url?.let { EventsUtils.Event(EVENT_PAUSE!!, it) }
        }
    }

    @JvmStatic
    fun Resume() {
        val mp = player ?: return
        if (!preparing && !mp.isPlaying) {
            mp.start()
            url?.let { EventsUtils.Event(EVENT_PLAY!!, it) }
        }
    }

    /** Stops and releases the track. */
    @JvmStatic
    fun Close() {
        val source = url ?: return
        release()
        EventsUtils.Event(EVENT_CLOSE!!, source)
    }

    private fun release() {
        try {
            player?.release()
        } catch (e: Exception) {
            Logger.send("ErrorPlayer", e)
        }
        player = null
        url = null
        preparing = false
    }
}

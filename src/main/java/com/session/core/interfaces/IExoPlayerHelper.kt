package com.session.core.interfaces

import android.content.Context
import android.content.Intent

/**
 * Video players.
 */
interface IExoPlayerHelper {
    fun createVideoPlayer(context: Context): BaseUIVideoPlayer

    /**
     * A free player of the activity's pool, else a new one.
     */
    fun getFromCacheOrCreateVideoPlayer(context: Context): BaseUIVideoPlayer

    /**
     * Plays [url] full screen: the intent of the player started; null when it can't (the caller
     * then plays it another way).
     */
    fun playVideo(context: Context, url: String): Intent?
}

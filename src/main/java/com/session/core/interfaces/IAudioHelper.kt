package com.session.core.interfaces

import android.content.Context
import android.view.View

/**
 * Audio playback.
 */
interface IAudioHelper {
    /**
     * The player screen of [param]; null when it can't play it.
     */
    fun createPlayer(context: Context, param: Param): View?
}

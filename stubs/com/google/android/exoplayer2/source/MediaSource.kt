// Stand-in for ExoPlayer's MediaSource: the media a player plays; the stand-in loads nothing, so its listeners are never called.
package com.google.android.exoplayer2.source

import android.os.Handler
import com.google.android.exoplayer2.MediaItem

abstract class MediaSource internal constructor(val mediaItem: MediaItem) {

    @Suppress("UNUSED_PARAMETER")
    fun addEventListener(handler: Handler, eventListener: MediaSourceEventListener) {}

    class MediaPeriodId
}

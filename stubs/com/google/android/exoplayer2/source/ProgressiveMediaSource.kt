// Stand-in for ExoPlayer's ProgressiveMediaSource: a plain media file at a URL.
package com.google.android.exoplayer2.source

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

class ProgressiveMediaSource private constructor(mediaItem: MediaItem) : MediaSource(mediaItem) {

    class Factory(@Suppress("UNUSED_PARAMETER") dataSourceFactory: DefaultDataSourceFactory) {
        fun createMediaSource(mediaItem: MediaItem) = ProgressiveMediaSource(mediaItem)
    }
}

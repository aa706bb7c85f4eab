// Stand-in for ExoPlayer's HlsMediaSource: an HLS stream at a URL.
package com.google.android.exoplayer2.source.hls

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

class HlsMediaSource private constructor(mediaItem: MediaItem) : MediaSource(mediaItem) {

    class Factory(@Suppress("UNUSED_PARAMETER") dataSourceFactory: DefaultDataSourceFactory) {
        /** Nothing is prepared, so this only takes the setting. */
        @Suppress("UNUSED_PARAMETER")
        fun setAllowChunklessPreparation(allowChunklessPreparation: Boolean) = this

        fun createMediaSource(mediaItem: MediaItem) = HlsMediaSource(mediaItem)
    }
}

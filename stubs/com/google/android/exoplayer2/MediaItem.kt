// Stand-in for ExoPlayer's MediaItem: the address of a piece of media.
package com.google.android.exoplayer2

import android.net.Uri

class MediaItem private constructor(val uri: Uri?) {
    class Builder {
        private var uri: Uri? = null

        fun setUri(uri: String?): Builder {
            this.uri = uri?.let { Uri.parse(it) }
            return this
        }

        fun build() = MediaItem(uri)
    }
}

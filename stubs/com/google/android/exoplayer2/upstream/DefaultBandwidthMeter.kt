// Stand-in for ExoPlayer's DefaultBandwidthMeter: measures nothing, since nothing is loaded.
package com.google.android.exoplayer2.upstream

import android.content.Context

class DefaultBandwidthMeter private constructor() {
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        fun build() = DefaultBandwidthMeter()
    }
}

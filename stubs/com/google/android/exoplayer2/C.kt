// Stand-in for ExoPlayer's C: the constants the player code uses.
package com.google.android.exoplayer2

object C {
    /** A time or duration that is not known. */
    const val TIME_UNSET = Long.MIN_VALUE + 1
    const val VIDEO_SCALING_MODE_SCALE_TO_FIT = 1
    const val VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2
}

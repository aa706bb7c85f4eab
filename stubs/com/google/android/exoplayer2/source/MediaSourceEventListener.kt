// Stand-in for ExoPlayer's MediaSourceEventListener: told when loading media fails.
package com.google.android.exoplayer2.source

import java.io.IOException

interface MediaSourceEventListener {
    fun onLoadError(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {}
}

// Stand-in for ExoPlayer's DefaultDataSourceFactory: how media would be fetched; the stand-in fetches nothing.
package com.google.android.exoplayer2.upstream

import android.content.Context

@Suppress("UNUSED_PARAMETER")
class DefaultDataSourceFactory(context: Context, userAgent: String?, listener: DefaultBandwidthMeter?)

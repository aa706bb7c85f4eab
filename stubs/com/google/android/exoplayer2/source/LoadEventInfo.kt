// Stand-in for ExoPlayer's LoadEventInfo: describes a load (the stand-in keeps no details).
package com.google.android.exoplayer2.source

class LoadEventInfo

// Stand-in for ExoPlayer's MediaLoadData: describes the data of a load (the stand-in keeps no details).
package com.google.android.exoplayer2.source

class MediaLoadData

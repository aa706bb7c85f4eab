// Stand-in for videocache's HttpProxyCacheServer: caches nothing, so a video's proxy URL is its own URL.
package com.danikula.videocache

import android.content.Context
import java.io.File

class HttpProxyCacheServer private constructor() {

    fun getProxyUrl(url: String) = url

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        @Suppress("UNUSED_PARAMETER")
        fun cacheDirectory(file: File) = this

        @Suppress("UNUSED_PARAMETER")
        fun maxCacheSize(maxSize: Long) = this

        fun build() = HttpProxyCacheServer()
    }
}

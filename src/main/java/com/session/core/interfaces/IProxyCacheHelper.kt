package com.session.core.interfaces

/**
 * A local caching proxy for video streams.
 */
interface IProxyCacheHelper {
    /**
     * The url to play [url] through the cache; null when the proxy can't serve it.
     */
    fun getProxyUrl(url: String): String?
}

/*
 * Provides a local HTTP caching proxy for media, registered under the IProxyCacheHelper interface
 * name when the module loads. A caller passes a remote URL to getProxyUrl and gets the proxy's URL
 * for it back, or null if building or querying the proxy threw.
 */
package com.session.videocache

import androidx.annotation.Keep
import com.danikula.videocache.HttpProxyCacheServer
import com.session.core.interfaces.IProxyCacheHelper
import com.garraria.AppContext
import com.garraria.Logger
import com.garraria.io.IO
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

@Keep
class ModuleLoader : IModuleLoader(), IProxyCacheHelper {

    override val name: String = "videocache"

    private var _proxy: HttpProxyCacheServer ? = null

    private fun newProxy(): HttpProxyCacheServer {

        // Cache files go to the "Media"/"Cache" location from IO, capped at 52,428,800 bytes (50 ×
        // 1024 × 1024).
        return HttpProxyCacheServer
            .Builder( AppContext.get() )
            .cacheDirectory(
                IO.FileFromStoreAndName("Media", "Cache") )
            .maxCacheSize((50 * 1024 * 1024).toLong()) // 50Mb
            .build()
    }

    /**
     * Built on the first read and then reused; the local copy reads the field once per call.
     */
    val proxy: HttpProxyCacheServer
        get() {
            var _proxy = _proxy
            if (_proxy == null) {
                _proxy = newProxy()
                this._proxy = _proxy
            }

            return _proxy;
        }

    override fun onLoad() {
        Helpers.register("com.session.core.interfaces.IProxyCacheHelper", this)
    }

    override fun getProxyUrl(url: String): String? {
        return try {
            proxy.getProxyUrl(url)
        }
        catch (e: Exception) {
            // The failure is logged and null returned, so a caller must handle a missing proxy
            // URL.
            Logger.send(e)
            null
        }
    }
}

package com.session.core.utils

import com.session.core.interfaces.IApplicationHelper
import com.garraria.modules.Helpers

object AuthHelper {
    /** Reads the stored data of the sign-in steps into memory, so they start without waiting. */
    @JvmStatic
    fun preloadTunnelsCache() {
        Helpers.get(IApplicationHelper::class.java)?.getUserDataTunnels()?.forEach { tunnel ->
            tunnel.request.getCacheData(*tunnel.args)
        }
    }
}

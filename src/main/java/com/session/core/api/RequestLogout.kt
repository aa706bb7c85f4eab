/*
 * Calls users/all_logout with a GET that carries the current Core token and a lambda yielding
 * "{}", and counts any HTTP OK answer as success.
 */
package com.session.core.api

import com.session.core.Core
import com.session.core.CoreConst
import com.garraria.updater.EMethod
import com.garraria.updater.Request
import com.garraria.updater.Request.RequestResponse
import com.garraria.updater.ResponceData

object RequestLogout : Request<ResponceData>(ResponceData::class.java, "Logout") {
    override fun sendSync(vararg args: Any?): ResponceData {
        // Core.token is read at call time, so the logout uses whatever token is current then.
        return RequestUtil.Load(
            RequestLogout::class.java.simpleName,
            ResponceData::class.java,
            CoreConst.Domain() + "users/all_logout",
            EMethod.Get,
            null,
            true,
            { "{}" },
            null,
            Core.token.get(),
            true
        )
    }

    override fun isSuccess(result: RequestResponse<ResponceData>): Boolean {
        return result.data.isHttpOk
    }
}

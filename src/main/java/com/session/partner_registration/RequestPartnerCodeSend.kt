/*
 * Sends a partner confirmation code as a GET request through RequestUtil.Load, authorised with the
 * current Core token. The request counts as successful only when the HTTP status is OK and both
 * tokens came back. Callers pass four positional arguments in order: String, Int, Int, String.
 */
package com.session.partner_registration

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataResultCodeSend
import com.garraria.DeviceInfo as IdProvider
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestPartnerCodeSend : Request<DataResultCodeSend>(
    DataResultCodeSend::class.java, "RequestPartnerCodeSend"
) {
    override fun isSuccess(result: Request.RequestResponse<DataResultCodeSend>): Boolean {
        var res = false
        if (result.data.isHttpOk()) {
            result.data.run {
                // A reply with an OK status but either token missing is still treated as a
                // failure.
                if (access_token != null && refresh_token != null)
                    res = true
            }
        }
        return res
    }

    override fun sendSync(vararg args: Any?): DataResultCodeSend {
        // Passing fewer than four arguments throws an index error, and a wrong type throws
        // ClassCastException. The device ID gets a "_v" suffix.
        val send = CoreConst.tokenCode(args[0] as String?, args[1] as Int?, args[2] as Int?, args[3] as String?, null, IdProvider.ID() + "_v")
        val result = RequestUtil.Load(RequestPartnerCodeSend::class.java.simpleName, DataResultCodeSend::class.java, send, EMethod.Get, null, false, null, null, Core.Token.get(), true)
        return result
    }
}

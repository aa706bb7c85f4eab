/*
 * Sends a partner phone number as a GET request through RequestUtil.Load with the current Core
 * token. Any reply with an OK HTTP status counts as success, with no token check as in
 * RequestPartnerCodeSend.
 */
package com.session.partner_registration

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataResultPhoneSend
import com.garraria.DeviceInfo as IdProvider
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestPartnerPhoneSend : Request<DataResultPhoneSend>(
    DataResultPhoneSend::class.java,
    "RequestPartnerPhoneSend"
) {
    override fun isSuccess(result: Request.RequestResponse<DataResultPhoneSend>): Boolean = result.data.isHttpOk()
    override fun sendSync(vararg args: Any?): DataResultPhoneSend {
        // Takes three positional arguments (String, Int, Int). Fewer arguments or other types
        // throw. The suffixed device ID goes in the fifth slot here.
        val body = CoreConst.tokenPhone(args[0] as String?, args[1] as Int?, args[2] as Int?, null, IdProvider.ID() + "_v", null)
        val result = RequestUtil.Load(
            RequestPartnerPhoneSend::class.java.simpleName,
            DataResultPhoneSend::class.java,
            body,
            EMethod.Get,
            null,
            true,
            null,
            null,
            Core.Token.get(),
            true
        )
        return result
    }
}

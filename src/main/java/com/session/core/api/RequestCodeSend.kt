/*
 * Exchanges a phone number, country id, SMS code and phone id for access and refresh tokens.
 * sendSync builds the token URL together with the device id and loads it with a 60000 timeout and
 * the current token. It then stores any returned access token. isSuccess requires an OK HTTP
 * status and both tokens.
 */
package com.session.core.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.TokenSource
import com.session.core.data.DataResultCodeSend
import com.session.core.utils.Tests
import com.garraria.DeviceInfo as DeviceIds
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestCodeSend : Request<DataResultCodeSend>(
        DataResultCodeSend::class.java,
        "CodeSend") {

    override fun isSuccess(result: Request.RequestResponse<DataResultCodeSend>): Boolean {
        return result.data.isHttpOk && result.data.access_token != null && result.data.refresh_token != null
    }

    /**
     * Expected argument order is phone (String), country id (Int), SMS code (Int), phone id
     * (String). A wrong type throws ClassCastException.
     */
    override fun sendSync(vararg args: Any): DataResultCodeSend {
        val phone = args[0] as String

        val countryId = args[1] as Int

        val smsCode = args[2] as Int

        val phoneId = args[3] as String

        val url = CoreConst.tokenCode(phone, countryId, smsCode, phoneId, null, DeviceIds.ID())

        // The timeout is registered under the class's simple name, the same name passed to Load
        // below.
        RequestUtil.timeouts.put(RequestCodeSend::class.java.simpleName, 60000)
        var res = RequestUtil.Load(RequestCodeSend::class.java.simpleName, DataResultCodeSend::class.java, url, EMethod.Get, null, false, null, null, Core.token.get() as String?, true)
        // Test switch: substitute a fake successful response with temporary tokens
        if (Tests.DoHasNotTokenInPhoneSend) {
            res = DataResultCodeSend()
            res.code_raw = 200
            res.access_token = Tests.PhoneSendError404_tempAccessToken
            res.refresh_token = Tests.PhoneSendError404_tempRefreshToken
        }
        // Tokens are saved whenever an access token is present, even if refresh_token is null, a
        // result that isSuccess would reject.
        if (res?.access_token != null)
            Core.saveToken(res.access_token, res.refresh_token, TokenSource.Phone)
        return res
    }

}

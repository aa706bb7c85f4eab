/*
 * Signs in with a token from an external network. sendSync builds the token URL from network id,
 * external id and token, then loads it with a 60000 timeout and no access token. isSuccess accepts
 * any OK HTTP status, while onSuccess saves the returned tokens as external-source tokens only
 * when both are present.
 */
package com.session.core.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.TokenSource
import com.session.core.data.DataResultPhoneSend
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestExternalAuth : Request<DataResultPhoneSend>(
        DataResultPhoneSend::class.java,
        "RequestExternalAuth") {

    /**
     * Builds the array that sendSync reads by position: network id, external id, then token.
     */
    fun args(externalIdNet: Int, externalId: Int, token: String) =
            arrayOf<Any>(externalIdNet, externalId, token)

    override fun isSuccess(result: Request.RequestResponse<DataResultPhoneSend>): Boolean {
        return result.data.isHttpOk
    }

    override fun onSuccess(result: Request.RequestResponse<DataResultPhoneSend>) {
        super.onSuccess(result)
        val data = result.data
        // An OK response that is missing either token saves nothing.
        if (data?.access_token != null && data.refresh_token != null)
            Core.saveToken(data.access_token, data.refresh_token, TokenSource.External)
    }

    override fun sendSync(vararg args: Any): DataResultPhoneSend {
        val socialItNet = args[0] as Int
        val socialId = args[1] as Int
        val socialToken = args[2] as String
        val url = CoreConst.tokenExternal(socialItNet, socialId, socialToken)
        RequestUtil.timeouts.put(RequestExternalAuth::class.java.simpleName, 60000)
        return RequestUtil.Load(RequestExternalAuth::class.java.simpleName, DataResultPhoneSend::class.java, url, EMethod.Get, null, true, null, null, null, true)
    }

}

/*
 * Logs in with a GET to the URL that CoreConst.tokenLogin builds from three string args, and saves
 * the returned access and refresh tokens with TokenSource.Login. Under Tests.PhoneSendError404 it
 * skips the network, waits 300 ms and answers with the tokens RequestPhoneSend stashed. An OK
 * answer that lacks either token becomes a 400 with a generic error text. A failed answer takes
 * error_description as its error when present.
 */
package com.session.core.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.TokenSource
import com.session.core.data.DataResultPhoneSend
import com.session.core.utils.Tests
import com.garraria.AppResources
import com.garraria.updater.EMethod
import com.garraria.updater.Request
import com.garraria.updater.Request.RequestResponse

object RequestLogin : Request<DataResultPhoneSend>(DataResultPhoneSend::class.java, "RequestLogin") {
	@Throws(InterruptedException::class)
	private fun sendSyncGet(vararg params: Any): DataResultPhoneSend {
		// The first three params must be Strings, or the casts throw.
		val url = CoreConst.tokenLogin(params[0] as String, params[1] as String, params[2] as String, null)
		val response = if (Tests.PhoneSendError404) {
			sleep(300)
			DataResultPhoneSend().apply {
				code_raw = 200
				access_token = Tests.PhoneSendError404_tempAccessToken
				refresh_token = Tests.PhoneSendError404_tempRefreshToken
			}
		}
		else  {
			RequestUtil.Load(
				RequestLogin::class.java.simpleName,
				DataResultPhoneSend::class.java,
				url,
				EMethod.Get,
				null,
				true,
				null,
				null,
				Core.token.get(),
				true
			)
		}

		if(response.isHttpOk) {
			if (response.access_token != null && response.refresh_token != null)
				Core.saveToken(response.access_token, response.refresh_token, TokenSource.Login)
			else {
				response.code_raw = 400
				response.error = AppResources.getStr("error")
			}
		}
		else
			response.error = response.error_description ?: response.error

		return response
	}

    override fun sendSync(vararg args: Any): DataResultPhoneSend {
        return sendSyncGet(*args)
    }

    /**
     * Login results are never stored, so tokens come only from a live answer.
     */
    override fun isNeedSave(vararg args: Any?) = false

    override fun isSuccess(result: RequestResponse<DataResultPhoneSend>): Boolean {
        val code = result.data.isHttpOk

        return code
    }

	override fun getCacheType(): Int = 1
}

/*
 * Sends the phone step of sign-in: CoreConst.tokenPhone builds the URL from a string, two ints,
 * the device ID and an optional fourth string arg. The cached refresh token is appended when one
 * exists. The GET gets a 60 s timeout and passes null where login and logout pass Core.token. On
 * success the first three args are saved as the last auth params. When both tokens come back, they
 * are saved with source SmsRu if a fourth string arg was given, else Phone. Under
 * Tests.DoHasNotTokenInPhoneSend they are only stashed for RequestLogin.
 */
package com.session.core.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.TokenSource
import com.session.core.data.DataParamCodeValidate
import com.session.core.data.DataResultPhoneSend
import com.session.core.utils.Tests
import com.garraria.DeviceInfo as UniqueId
import com.garraria.updater.EMethod
import com.garraria.updater.Request
import com.garraria.updater.Request.RequestResponse

object RequestPhoneSend : Request<DataResultPhoneSend>(DataResultPhoneSend::class.java, "PhoneSend") {
	override fun sendSync(vararg args: Any): DataResultPhoneSend {
		val url = CoreConst.tokenPhone(
			args[0] as String,
			args[1] as Int,
			args[2] as Int,
			null,
			UniqueId.ID(),
			(args.getOrNull(3) as? String)
		).let {
			if (Core.refreshToken.hasCache())
				it + "&refresh_token=" + Core.refreshToken.get()
			else
				it
		}

		// The timeout sits in a shared map keyed by class name and is set before Load, so it
		// applies to this call.
		RequestUtil.timeouts[RequestPhoneSend::class.java.simpleName] = 60000

		val result = RequestUtil.Load(
			RequestPhoneSend::class.java.simpleName,
			DataResultPhoneSend::class.java,
			url,
			EMethod.Get,
			null,
			true,
			null,
			null,
			null,
			true
		)
		// The test switch keeps the tokens for the login step and answers as a 404, before
		// isSuccess judges the result.
		if (Tests.PhoneSendError404 && result.isHttpOk && result.access_token != null && result.refresh_token != null) {
			Tests.PhoneSendError404_tempAccessToken = result.access_token
			Tests.PhoneSendError404_tempRefreshToken = result.refresh_token
			result.code_raw = 404
		}
		return result
	}

    override fun isSuccess(result: RequestResponse<DataResultPhoneSend>): Boolean {
        return result.data.isHttpOk
    }

    override fun onSuccess(result: RequestResponse<DataResultPhoneSend>) {
        super.onSuccess(result)

        val params = result.args

        // The args are read back in sendSync's order, so a caller must pass the same three leading
        // values to both.
        Core.lastAuthParams.save(DataParamCodeValidate(
            params[0] as String,
            params[1] as Int,
            params[2] as Int
        ))

		result.data.also {
			if (it?.access_token != null && it.refresh_token != null) {
				if (Tests.DoHasNotTokenInPhoneSend) {
					Tests.PhoneSendError404_tempAccessToken = it.access_token
					Tests.PhoneSendError404_tempRefreshToken = it.refresh_token
				}
				else {
					val source = if (params.getOrNull(3) is String) TokenSource.SmsRu else TokenSource.Phone

					Core.saveToken(it.access_token, it.refresh_token, source)
				}
			}
		}
    }
}

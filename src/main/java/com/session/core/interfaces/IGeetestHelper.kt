/*
 * Declares a generic method taking a pending send request and a per-context dialog check, plus two
 * event ids and a three-string result holder.
 */
package com.session.core.interfaces

import android.content.Context
import com.session.core.api.RequestUtil
import com.garraria.EventsUtils

interface IGeetestHelper {

    companion object{
        val eventCaptchaResult = EventsUtils.Id("IGeetestHelper_eventCaptchaResult")
        val eventCaptchaError = EventsUtils.Id("IGeetestHelper_eventCaptchaError")
    }

    fun <D> tryInvokeCaptcha(request: RequestUtil.DataSendRequest<D>)

    fun hasCaptchaDialogFor(ctx: Context): Boolean

    /**
     * A plain class rather than a data class, so two instances compare by identity, not by their
     * strings.
     */
    class DataCaptchaResult(
        val validate: String,
        val seccode: String,
        val challenge: String
    )

}

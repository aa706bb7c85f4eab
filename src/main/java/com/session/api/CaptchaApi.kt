/*
 * Gives the app one POST request to captcha/banme; Kotlin lazy builds it on first use and returns
 * that same instance afterwards.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.ICaptchaApi
import com.garraria.updater.EMethod

class CaptchaApi : ICaptchaApi {
    private val banme = lazy {
        SimpleRequestDynamic("CaptchaApi_Banme", "captcha/banme", method = EMethod.Post, isRelevantGroup = false)
    }
    override fun getBanme(): SimpleRequestDynamic = banme.value
}

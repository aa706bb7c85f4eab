/*
 * Adds the app's User-Agent header to every outgoing OkHttp request.
 */
package com.session.core.api

import com.garraria.DeviceInfo
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the app's User-Agent (see BaseApp.generateUserAgent) with every request.
 */
class UserAgentInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val userAgent = DeviceInfo.getUserAgent()
        // An empty value leaves the request as it is. header() replaces any existing value.
        val request = if (userAgent.isEmpty()) chain.request()
        else chain.request().newBuilder().header("User-Agent", userAgent).build()
        return chain.proceed(request)
    }
}

/*
 * Sends a request whose URL and method are the first two args and whose multipart parts are the
 * rest, with a two-minute timeout and no prefetch.
 */
package com.session.core.api

import com.garraria.updater.EMethod

object RequestMultipart : RequestDynamic() {
    init {
        setArrayName("responce", true)
    }

    override fun getUrl(vararg args: Any?): String = args[0] as String

    override fun getMethod(vararg args: Any?) = args[1] as EMethod

    // args: url, method, then key/value pairs of the multipart body
    override fun getContainer(vararg args: Any?): Any? {
        val multipart = RequestUtil.MultipartMap()

        var i = 2
        // Args after the first two must come in pairs; for example (url, method, "a", 1, "b", 2)
        // gives parts a=1 and b=2.
        while (i < args.size) {
            multipart[args[i] as String] = args[i + 1]

            i += 2
        }

        return multipart
    }

    override fun getRequestTimeout() = 120000
    override fun isPrefetchable() = false

    override fun getWholeBody(str: String): String = super.getWholeBody(str)
}

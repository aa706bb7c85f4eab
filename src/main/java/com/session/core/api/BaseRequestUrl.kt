/*
 * Treats the first call argument, which must be a String, as the whole URL of a GET request with
 * no container and no saving, and wraps any body string under a "content" key.
 */
package com.session.core.api

import com.garraria.updater.EMethod
import com.garraria.updater.BodyBuilder

open class BaseRequestUrl(name: String): RequestDynamic(name) {

    override fun getCacheType(): Int {
        return 2
    }

    /**
     * A missing or non-String first argument throws here; getDomainArgsCount below reports one
     * argument.
     */
    override fun getUrl(vararg args: Any): String {
        return args[0] as String
    }
    override fun getContainer(vararg args: Any): Any? {
        return null
    }

    override fun getMethod(vararg args: Any): EMethod {
        return EMethod.Get
    }

    override fun getWholeBody(str: String): String {
        return BodyBuilder.create()
            .set("content", str)
            .toString();
    }

    override fun isNeedSave(vararg args: Any): Boolean {
        return false
    }

    override fun getDomainArgsCount(): Int {
        return 1
    }


}

package com.session.core.api

import com.session.core.CoreConst
import com.garraria.updater.EMethod

/**
 * The locales the app has translations for: {"items": [{"locale": "en"}, ...]}.
 */
object RequestLocales : RequestDynamic("RequestLocales") {
    init {
        setArrayName("items", true)
    }

    override fun getCacheType(): Int = CACHE_SINGLE

    override fun isNeedSave(vararg args: Any?): Boolean = true

    override fun hasAccessToken(vararg args: Any): Boolean = false

    override fun getUrl(vararg args: Any?): String = CoreConst.Domain() + "locales"

    override fun getMethod(vararg args: Any?): EMethod = EMethod.Get

    override fun getContainer(vararg args: Any?): Any? = null
}

package com.session.core.api

import com.session.core.Core
import com.session.core.data.DataCountries
import com.garraria.updater.EMethod
import com.garraria.updater.RequestList

/**
 * A countries directory: its address comes from getUrl, the answer is {"countries": [...]} kept
 * for each set of arguments (e.g. the language).
 */
abstract class BaseRequestCountries(name: String) : RequestList<DataCountries>(DataCountries::class.java, name) {

    abstract fun getUrl(vararg args: Any): String

    override fun getCacheType(): Int = CACHE_BY_ARGS

    override fun isNeedSave(vararg args: Any?): Boolean = true

    override fun isSuccess(result: RequestResponse<DataCountries>): Boolean = result.data?.isHttpOk == true

    override fun sendSync(vararg args: Any): DataCountries =
        RequestUtil.Load(name, DataCountries::class.java, getUrl(*args), EMethod.Get, null, false, null, null, Core.Token.get(), true)

    /** The countries as list rows. */
    override fun getList(vararg args: Any?): ArrayList<*> {
        @Suppress("UNCHECKED_CAST")
        return ArrayList(getCacheData(*(args as Array<out Any>))?.countries ?: arrayListOf())
    }
}

package com.session.core.api

import com.garraria.Logger
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import org.json.JSONArray

/**
 * A dynamic list loaded by pages of getLimit() items. A trailing Boolean argument tells a reload
 * from the start (true, or none) from the next page (false), which is appended to the cached list.
 */
abstract class BaseRequestLimitOffsetDynamic : RequestDynamic {

    constructor() : super()

    constructor(name: String) : super(name)

    open fun getLimit(): Int = 15

    abstract fun getUrl(offset: Int, limit: Int, vararg args: Any): String

    private fun isUpdate(args: Array<out Any?>): Boolean = args.lastOrNull() as? Boolean ?: true

    override fun getUrl(vararg args: Any?): String {
        @Suppress("UNCHECKED_CAST")
        val a = args as Array<out Any>
        val offset = if (!isUpdate(args) && hasCache(*a)) getCacheData(*a)?.getLength(0, getArrayname()) ?: 0 else 0
        return getUrl(offset, getLimit(), *a)
    }

    override fun getUpdateArgs(vararg args: Any?): Array<Any?> = arrayOf(*args, true)

    override fun getDownUpdateArgs(vararg args: Any?): Array<Any?> = arrayOf(*args, false)

    override fun hasMore(vararg args: Any?): Boolean = hasCache(*args) && getCacheData(*args)?.getBoolean(false, "hasMore") == true

    /** A reload replaces the data; a next page was already appended to the cached one. */
    override fun onMerge(oldData: DataResultDynamic?, response: Request.RequestResponse<DataResultDynamic>): DataResultDynamic =
        if (oldData == null || isUpdate(response.args)) response.data else oldData

    override fun sendSync(vararg args: Any): DataResultDynamic {
        val data = super.sendSync(*args)
        if (!data.isHttpOk) return data
        val items = data.getArray(getArrayname()) ?: JSONArray()
        if (isUpdate(args)) {
            data.setBoolean(items.length() == getLimit(), "hasMore")
        } else {
            val cache = getCacheData(*args)
            if (cache == null) {
                data.code_raw = 600
                Logger.send("ErrorRequest", "600 in BaseRequestLimitOffsetDynamic", this.javaClass.name)
            } else {
                val cacheItems = cache.getArray(getArrayname()) ?: JSONArray().also { cache.setJSONArray(it, getArrayname()) }
                for (i in 0 until items.length()) cacheItems.put(items.get(i))
                cache.setBoolean(items.length() == getLimit(), "hasMore")
            }
        }
        return data
    }
}

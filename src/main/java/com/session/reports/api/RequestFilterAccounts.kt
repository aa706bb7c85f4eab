package com.session.reports.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataResultFilterAccounts
import com.garraria.updater.EMethod
import com.garraria.updater.RequestList
import java.net.URLEncoder

/**
 * The accounts a report filter selects. Args: filter id, and the report id and account id of the
 * report the filter was opened from (both may be null).
 */
object RequestFilterAccounts : RequestList<DataResultFilterAccounts>(DataResultFilterAccounts::class.java, "RequestFilterAccounts") {
    override fun getCacheType(): Int = CACHE_BY_ARGS

    override fun isSuccess(result: RequestResponse<DataResultFilterAccounts>): Boolean = result.data?.isHttpOk == true

    override fun sendSync(vararg args: Any?): DataResultFilterAccounts {
        val query = listOfNotNull(args.getOrNull(1)?.let { "report_id=" + URLEncoder.encode(it.toString(), "UTF-8") }, args.getOrNull(2)?.let { "account_id=$it" })
        val url = CoreConst.Domain() + "reports/filters/${args[0]}/accounts" + (if (query.isEmpty()) "" else query.joinToString("&", "?"))
        return RequestUtil.Load(name, DataResultFilterAccounts::class.java, url, EMethod.Get, null, false, null, null, Core.Token.get(), true)
    }

    override fun getList(vararg args: Any?): ArrayList<*> = ArrayList(getCacheData(*args)?.items ?: arrayListOf())
}

/*
 * Holds the request for the report filters, loaded by GET from reports/filters with the stored
 * token. Every answer is marked to be saved, and only an HTTP-ok answer counts as a success.
 */
package com.session.reports

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.reports.data.DataResultFilters
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object ReportApi {
    /** The filters of the reports, kept in the app's storage. */
    @JvmStatic
    val filters: Request<DataResultFilters> = object : Request<DataResultFilters>(DataResultFilters::class.java, "ReportApi_Filters") {
        // Returns true for any arguments, so each result is stored.
        override fun isNeedSave(vararg args: Any?): Boolean = true

        override fun isSuccess(result: RequestResponse<DataResultFilters>): Boolean = result.data?.isHttpOk == true

        override fun sendSync(vararg args: Any?): DataResultFilters =
            RequestUtil.Load(name, DataResultFilters::class.java, CoreConst.Domain() + "reports/filters", EMethod.Get, null, false, null, null, Core.Token.get(), true)
    }
}

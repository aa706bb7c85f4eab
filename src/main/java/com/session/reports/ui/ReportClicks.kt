package com.session.reports.ui

import android.content.Context
import com.session.core.Urls
import com.garraria.updater.DataResultDynamic.DataItemDynamic

/**
 * What a tap on a report row opens.
 */
object ReportClicks {
    /**
     * A row with a link opens it; a row with a filter opens the accounts of that filter (within
     * the row's report and account when it names them); a row with children opens its own report.
     */
    @JvmStatic
    fun reportClick(context: Context, data: DataItemDynamic) {
        val link = data.getString(null, "link")
        val filterId = data.getInteger(null, "filterId")
        when {
            link != null -> Urls.runAnyUrl(context, link)
            filterId != null -> {
                val reportId = data.getString(null, "reportId")
                Urls.runAnyUrl(context, if (reportId != null) "/filter/$filterId/$reportId/${data.getInteger(null, "accountId")}" else "/filter/$filterId")
            }
            else -> Urls.runAnyUrl(context, "/report/${data.getString("", "id")}")
        }
    }
}

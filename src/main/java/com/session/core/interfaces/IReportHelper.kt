package com.session.core.interfaces

import android.content.Context

/**
 * Reports: the business top-up screen and the report types opened by url.
 */
interface IReportHelper {
    fun openTopUpBusinessScreen(context: Context)

    /**
     * The kind of object a report is about; [id] is its part of the report url.
     */
    enum class ReportType(val id: String) {
        PROFILE("profile")
    }
}

package com.session.reports.api

import com.session.core.api.SimpleRequestDynamic
import com.session.reports.ui.UIItemReportRow
import com.garraria.updater.ListVisualizer

/**
 * The rows of a report (arg 0: report id, arg 1: account id, may be null). A countable row's
 * value is worked out by the server in the background: the row carries the "time" it was
 * counted, and a value older than TimeoutRequestReportsSelected shows as still counting.
 */
object RequestReportsSelected : SimpleRequestDynamic(
    name = "RequestReportsSelected",
    apiMethodName = "reports/%0?account_id=%1",
    isRelevantGroup = false
) {
    /** How long (ms) a counted value stays current. */
    const val TimeoutRequestReportsSelected = 5 * 60 * 1000L

    init {
        ListVisualizer.Register(name) { context -> UIItemReportRow(context) }
    }
}

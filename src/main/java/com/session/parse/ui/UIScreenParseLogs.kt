package com.session.parse.ui

import android.content.Context

/**
 * The log entries of one member in one log class ("Error" first; the field below picks another),
 * for developers.
 */
class UIScreenParseLogs(context: Context, memberId: String) :
    UIScreenParseTable(context, UIScreenParseAllLogs.LOG_TABLE, "Logs", "", Pair("member_id", memberId)) {
    init {
        addTableEditor(UIScreenParseAllLogs.LOG_TABLE)
    }

    companion object {
        @JvmStatic
        fun Create(context: Context, memberId: String) = UIScreenParseLogs(context, memberId)
    }
}

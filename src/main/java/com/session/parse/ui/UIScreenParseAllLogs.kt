package com.session.parse.ui

import android.content.Context

/**
 * The log entries of every user in one log class ("Error" first; the field below picks another),
 * for developers.
 */
class UIScreenParseAllLogs(context: Context) : UIScreenParseTable(context, LOG_TABLE, "All logs", "") {
    init {
        addTableEditor(LOG_TABLE)
    }

    companion object {
        const val LOG_TABLE = "Error"
    }
}

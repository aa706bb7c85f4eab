package com.session.parse.ui

import android.content.Context

/**
 * The "ErrorHistory" rows of Parse, for developers.
 */
class UIScreenParseErrorHistory(context: Context) : UIScreenParseTable(context, "ErrorHistory", "Crashes", "/admin/crashes") {
    companion object {
        @JvmStatic
        fun Create(context: Context) = UIScreenParseErrorHistory(context)
    }
}

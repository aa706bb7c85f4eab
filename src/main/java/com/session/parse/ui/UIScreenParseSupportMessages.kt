package com.session.parse.ui

import android.content.Context

/**
 * The "SupportMessages" rows of Parse, for developers.
 */
class UIScreenParseSupportMessages(context: Context) : UIScreenParseTable(context, "SupportMessages", "Support messages", "") {
    companion object {
        @JvmStatic
        fun Create(context: Context) = UIScreenParseSupportMessages(context)
    }
}

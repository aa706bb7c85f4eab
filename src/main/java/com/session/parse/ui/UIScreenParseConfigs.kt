package com.session.parse.ui

import android.content.Context

/**
 * The "Configs" rows of Parse, for developers.
 */
class UIScreenParseConfigs(context: Context) : UIScreenParseTable(context, "Configs", "Configs", "") {
    companion object {
        @JvmStatic
        fun Create(context: Context) = UIScreenParseConfigs(context)
    }
}

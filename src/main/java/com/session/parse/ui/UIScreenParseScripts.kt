/*
 * The config editor titled "Scripts" at "/admin/scripts"; Create is a static factory for Java
 * callers.
 */
package com.session.parse.ui

import android.content.Context
import com.session.parse.DataParseConfigs

/**
 * The "Scripts" config row, edited as text.
 */
class UIScreenParseScripts(context: Context, config: DataParseConfigs.DataParseConfig) :
    UIScreenParseConfigEditor(context, config, "Scripts", "/admin/scripts") {
    companion object {
        @JvmStatic
        fun Create(context: Context, config: DataParseConfigs.DataParseConfig) = UIScreenParseScripts(context, config)
    }
}

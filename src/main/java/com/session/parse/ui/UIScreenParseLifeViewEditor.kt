/*
 * The config editor titled "Life view" at "/admin/lifeview"; Create gives Java callers a static
 * factory.
 */
package com.session.parse.ui

import android.content.Context
import com.session.parse.DataParseConfigs

/**
 * The "Life view" config row, edited as text.
 */
class UIScreenParseLifeViewEditor(context: Context, config: DataParseConfigs.DataParseConfig) :
    UIScreenParseConfigEditor(context, config, "Life view", "/admin/lifeview") {
    companion object {
        @JvmStatic
        fun Create(context: Context, config: DataParseConfigs.DataParseConfig) = UIScreenParseLifeViewEditor(context, config)
    }
}

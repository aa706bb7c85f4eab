package com.session.parse.ui

import android.content.Context
import com.session.parse.DataParseConfigs

/**
 * The "Scripts iOS" config row, edited as text.
 */
class UIScreenParseScriptsIOS(context: Context, config: DataParseConfigs.DataParseConfig) :
    UIScreenParseConfigEditor(context, config, "Scripts iOS", "/admin/iosscripts")

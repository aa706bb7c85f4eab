package com.session.parse.ui

import android.content.Context

/**
 * The "SupportRequestStat" rows of Parse, for developers.
 */
class UIScreenSpeedStat(context: Context) : UIScreenParseTable(context, "SupportRequestStat", "Request speed", "/admin/speedstat")

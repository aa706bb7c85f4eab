package com.session.parse.ui

import android.content.Context

/**
 * The "Devs" rows of Parse, for developers.
 */
class UIScreenAdminDevs(context: Context) : UIScreenParseTable(context, "Devs", "Devs", "")

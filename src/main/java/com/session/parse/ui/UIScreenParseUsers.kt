package com.session.parse.ui

import android.content.Context

/**
 * The "_User" rows of Parse, for developers.
 */
class UIScreenParseUsers(context: Context) : UIScreenParseTable(context, "_User", "Users", "")

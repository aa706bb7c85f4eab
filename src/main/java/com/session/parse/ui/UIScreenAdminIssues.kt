package com.session.parse.ui

import android.content.Context

/**
 * The "Issues" rows of Parse, for developers.
 */
class UIScreenAdminIssues(context: Context) : UIScreenParseTable(context, "Issues", "Issues", "/admin/issues")

package com.session.parse.ui

import android.content.Context

/**
 * The "Files" rows of Parse, for developers.
 */
class UIScreenAdminAllFiles(context: Context) : UIScreenParseTable(context, "Files", "Files", "/admin/files")

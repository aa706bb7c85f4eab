package com.session.core.interfaces

import android.content.Context

/**
 * Developer tools of the navigation shell.
 */
interface IShellHelper {
    fun showAdminActions(context: Context)
}

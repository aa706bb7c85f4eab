/*
 * Implements the shell interface by delegating admin actions to AdminActionHelper.
 */
package com.session.core.utils

import android.content.Context
import com.session.core.interfaces.IShellHelper

object ShellHelper : IShellHelper {

	override fun showAdminActions(context: Context) {
		AdminActionHelper.perform(context)
	}
}

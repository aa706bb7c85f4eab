package com.session.core.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import com.session.core.BaseApp
import com.session.core.activity.BaseActivity
import com.session.core.activity.PermissionCheckResult
import com.garraria.AppContext

/**
 * Runtime permissions: checks, and requests through the app's activity.
 */
object PermissionHelper {

    @JvmStatic
    fun hasPermission(permission: String): Boolean =
        AppContext.get().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    private fun activityOf(context: Context?): BaseActivity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c as? BaseActivity
            c = c.baseContext
        }
        return BaseApp.currentActivity as? BaseActivity
    }

    /** Asks for the permission when it is missing; callback gets whether it is granted. */
    fun checkPermission(context: Context, permission: String, callback: (Boolean) -> Unit) {
        if (hasPermission(permission)) {
            callback(true)
            return
        }
        val activity = activityOf(context)
        if (activity == null) {
            callback(false)
            return
        }
        activity.checkPermission(permission, false, callback)
    }

    /** Like checkPermission, but tells a plain denial from a permanent one. */
    fun checkPermissionResult(context: Context, permission: String, callback: (PermissionCheckResult) -> Unit) {
        if (hasPermission(permission)) {
            callback(PermissionCheckResult.Granted)
            return
        }
        val activity = activityOf(context)
        if (activity == null) {
            callback(PermissionCheckResult.Denied)
            return
        }
        activity.checkPermissionResult(permission, false, callback)
    }
}

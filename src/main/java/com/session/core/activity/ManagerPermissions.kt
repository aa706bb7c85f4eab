package com.session.core.activity

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Runtime permission requests of an activity, one system request per permission at a time. A
 * "once" permission is asked at most once per install. A denial that comes back at once, without
 * the system dialog having been shown, counts as permanent.
 */
class ManagerPermissions(private val activity: BaseActivity) {
    companion object {
        private const val requestCodeBase = 0x5E00
        /** A denial faster than this came without a dialog. */
        private const val instantAnswerMs = 300L
    }

    private val tasks = ArrayList<DataPermissionTask>()
    private val preferences by lazy { activity.getSharedPreferences("ManagerPermissions", Context.MODE_PRIVATE) }

    fun checkPermission(permission: String, once: Boolean, callback: CallbackDataCheckPermission) {
        checkPermissionResult(permission, once) { callback(it == PermissionCheckResult.Granted) }
    }

    fun checkPermissionResult(permission: String, once: Boolean, callback: CallbackDataCheckPermissionResult) {
        if (isGranted(permission)) {
            callback(PermissionCheckResult.Granted)
            return
        }
        if (once && preferences.getBoolean(permission, false)) {
            callback(PermissionCheckResult.Denied)
            return
        }
        val task = DataPermissionTask(permission, once, callback)
        val isRunning = tasks.any { it.permission == permission }
        tasks.add(task)
        if (isRunning) return
        task.taskStart = System.currentTimeMillis()
        // Without a rationale to show, the system either asks for the first time or no longer
        // asks; a fast denial tells the second case.
        task.canBePermanent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !activity.shouldShowRequestPermissionRationale(permission)
        if (once) preferences.edit().putBoolean(permission, true).apply()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(arrayOf(permission), requestCodeBase + (permission.hashCode() and 0xFF))
        } else {
            onResult(permission, isGranted(permission))
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permissions.forEachIndexed { index, permission ->
            onResult(permission, grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED)
        }
    }

    private fun onResult(permission: String, granted: Boolean) {
        val list = tasks.filter { it.permission == permission }
        if (list.isEmpty()) return
        tasks.removeAll(list)
        val first = list.first()
        val result = when {
            granted -> PermissionCheckResult.Granted
            first.canBePermanent && System.currentTimeMillis() - first.taskStart < instantAnswerMs -> PermissionCheckResult.DeniedPermanently
            !first.canBePermanent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !activity.shouldShowRequestPermissionRationale(permission) -> PermissionCheckResult.DeniedPermanently
            else -> PermissionCheckResult.Denied
        }
        list.forEach { it.callback(result) }
    }

    private fun isGranted(permission: String): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}

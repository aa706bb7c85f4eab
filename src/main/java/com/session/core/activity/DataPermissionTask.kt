/*
 * Holds one permission request's arguments along with mutable taskStart and canBePermanent values.
 */
package com.session.core.activity

class DataPermissionTask(
    val permission: String,
    val once: Boolean,
    val callback: CallbackDataCheckPermissionResult
) {
    var taskStart = 0L
    var canBePermanent = false
}

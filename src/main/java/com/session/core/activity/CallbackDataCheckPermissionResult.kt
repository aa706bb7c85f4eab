package com.session.core.activity

/**
 * Gets the outcome of a permission request.
 */
typealias CallbackDataCheckPermissionResult = (PermissionCheckResult) -> Unit

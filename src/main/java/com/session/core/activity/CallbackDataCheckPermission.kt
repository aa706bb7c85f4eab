package com.session.core.activity

/**
 * Gets whether the permission is granted.
 */
typealias CallbackDataCheckPermission = (Boolean) -> Unit

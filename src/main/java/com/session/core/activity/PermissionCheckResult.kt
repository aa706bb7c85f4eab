package com.session.core.activity

/**
 * Outcome of a permission request. DeniedPermanently: the system no longer asks the user ("don't
 * ask again"), so only the app settings can grant it.
 */
enum class PermissionCheckResult {
    Granted,
    Denied,
    DeniedPermanently;

    val isSuccess: Boolean
        get() = this == Granted
}

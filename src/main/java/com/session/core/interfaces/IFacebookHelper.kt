package com.session.core.interfaces

/**
 * Facebook analytics.
 */
interface IFacebookHelper {
    /**
     * Logs that a push notification with this url was opened.
     */
    fun logPushUrl(url: String?)
}

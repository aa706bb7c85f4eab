package com.session.core.interfaces

/**
 * System notifications that open an in-app url.
 */
interface INotificationHelper {
    /**
     * Shows a notification opening [url], with an optional icon and big image.
     */
    fun sendNotification(title: String?, messageBody: String?, url: String, icon_url: String?, image: String?)

    /**
     * Removes the notification of this url, if shown.
     */
    fun closeNotification(url: String)
}

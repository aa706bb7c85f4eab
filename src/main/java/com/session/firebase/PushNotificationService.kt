/*
 * Receives Firebase Cloud Messaging callbacks, passes each push's data fields to the app's
 * notification handling, and sends a device request when the token changes.
 */
package com.session.firebase

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.session.core.BaseApp
import com.session.core.Core
import com.session.core.Notifications
import com.session.core.api.RequestUserDevice
import com.garraria.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Сервис для Firebase
 */
class PushNotificationService : FirebaseMessagingService() {
    override fun onMessageReceived(data: RemoteMessage) {
        super.onMessageReceived(data)
        // Waits on the main dispatcher for the preload job before handling, so a push that arrives
        // at cold start sees the loaded modules and cache; any missing key is passed as null.
        GlobalScope.launch(Dispatchers.Main) {
            BaseApp.current.taskPreloadModulesAndCache.join()

            Logger.send("Push", data.data.toString(), null)

            Notifications.onPushReceived(
                    data.data["url"],
                    data.data["type"],
                    data.data["title"],
                    data.data["message"],
                    data.data["url_icon"],
                    data.data["image"]
            )
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The device request is sent only when Core.token has a cached value; otherwise the token
        // change is not acted on here.
        if (Core.token.hasCache()) {
            RequestUserDevice.Send()
        }
    }
}

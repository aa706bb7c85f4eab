/*
 * Tests of Firebase messaging and dynamic links. The first test feeds the same RemoteMessage to
 * PushNotificationService twice, once before and once after the profile is loaded, and counts the
 * notifications posted. The second test hands over a dynamic link before the app starts and checks
 * that the start opens the matching post.
 */
package com.session.firebase

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import com.google.firebase.FirebaseApp
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.messaging.RemoteMessage
import com.session.AppHarness
import com.session.core.api.RequestProfile
import com.session.core.ui.shell.nav.IScreenGetUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseTest {
    @get:Rule
    val app = AppHarness()

    /**
     * A getter, so each use reads the current list of posted notifications.
     */
    private val notifications
        get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun pushIsShownAsANotificationOnlyForAMember() {
        app.start(token = "t")
        // Creates the service the way the system would, so `onMessageReceived` can be called
        // directly.
        val service = Robolectric.setupService(PushNotificationService::class.java)
        // A data-only message: url, title and message.
        val push = RemoteMessage(mapOf("url" to "/support/5", "title" to "Support", "message" to "We answered"))
        // Without a profile (no guarantor code) pushes are dropped.
        service.onMessageReceived(push)
        app.idle()
        assertTrue(notifications.isEmpty())

        // This profile answer carries a guarantor code. RequestProfile.Send loads it.
        app.backend.put("users", """{"id": 1, "guarantor_code": "g1"}""")
        RequestProfile.Send()
        app.idle()
        service.onMessageReceived(push)
        app.idle()
        // `single()` also fails if the first push was posted late, which would make two.
        assertEquals("We answered", shadowOf(notifications.single()).contentText)
    }

    @Test
    fun dynamicLinkOpensItsInAppUrl() {
        app.backend.put("posts/5", """{"id": 5, "title": "Trip", "description": "Nice day"}""")
        // Firebase starts with the process, before the app's own start.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        // The link's path is /community/post/5. The start must turn it into /post/5.
        FirebaseDynamicLinks.getInstance().deliverLink(Uri.parse("https://www.social-app.example/community/post/5"))
        app.start(token = "t")
        assertEquals("/post/5", (app.screen as IScreenGetUrl).inAppUrl)
        // The post's description is shown.
        assertTrue(app.texts().toString(), "Nice day" in app.texts())
    }
}

/*
 * Robolectric tests of in-app url routing through Urls and AppHarness. The tests register
 * patterns, redirects, aliases and singletons before starting the app, open urls, and check which
 * screen and url are current and whether runAnyUrl accepts a url. They also cover the error screen
 * for a rebuilt debug stack, "/private" message dialogs, web links falling back to ActivityWeb,
 * the deep-link broadcast receiver and push notifications. ArgsScreen is the target screen: its
 * constructor takes the pattern's number and name, and it rebuilds its url from them, so
 * `inAppUrl` shows exactly what the route passed in.
 */
package com.session.core

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.session.AppHarness
import com.session.core.activity.ActivityWeb
import com.session.core.receiver.ReceiverInAppUrl
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A screen opened by the tests' own url patterns: its arguments are the url's. */
class ArgsScreen(context: Context, val number: Int, val name: String) : BaseScreen(context) {
    /**
     * For example, a screen built from number 3 and name "alias" reports "/t/3/alias".
     */
    override fun getInAppUrl() = "/t/$number/$name"
}

/** In-app urls: the routing rules, the error screen, web links, deep links and notifications. */
@RunWith(RobolectricTestRunner::class)
class UrlsTest {
    @get:Rule
    val app = AppHarness()

    /**
     * Read again on each use.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    private fun url() = (app.screen as? IScreenGetUrl)?.inAppUrl

    /**
     * Only signs in; each test starts the app itself.
     */
    private fun signedIn() {
        app.signIn()
    }

    @Test
    fun patternArgumentsAndQueryReachTheScreen() {
        // The %d value becomes the Int `number` and the %s value becomes `name`, in that order.
        Urls.registerUrl("/t/%d/%s", ArgsScreen::class.java.name)
        app.start("t")
        // `q` decodes to "a b". `empty=` has no value.
        app.open("/t/7/ann?q=a%20b&empty=")
        val screen = app.screen as ArgsScreen
        assertEquals(7 to "ann", screen.number to screen.name)
        // `runnedMap` holds the last opened url's query. The empty value is left out.
        assertEquals(mapOf("q" to "a b"), Urls.runnedMap)
        // %d takes digits only, %s one path segment
        assertFalse(Urls.runAnyUrl(app.activity!!, "/t/x/ann", app.shell))
        assertFalse(Urls.runAnyUrl(app.activity!!, "/t/7/a/b", app.shell))
        // a query value that is not a whole percent escape refuses the url
        assertFalse(Urls.runAnyUrl(app.activity!!, "/t/8/bob?q=100%", app.shell))
        // Refused urls did not replace the screen: the same instance is still shown.
        assertSame(screen, app.screen)
    }

    @Test
    fun redirectAndAliasLeadToTheirTarget() {
        Urls.registerUrl("/t/%d/%s", ArgsScreen::class.java.name)
        // A redirect returns the new url, or null to leave the url unchanged.
        Urls.registerRedirect { if (it == "/t-old") "/t/1/moved" else null }
        // The %d value carries over: /t-alias/3 becomes /t/3/alias.
        Urls.registerUrlToInApp("/t-alias/%d", "/t/%d/alias")
        app.start("t")
        app.open("/t-old")
        assertEquals("/t/1/moved", url())
        app.open("/t-alias/3")
        assertEquals("/t/3/alias", url())
    }

    @Test
    fun singletonScreenIsReusedAfterLeavingIt() {
        Urls.registerUrl("/t/%d/%s", ArgsScreen::class.java.name)
        // Only this exact url is a singleton. /t/6/other is not.
        Urls.registerSingleton("/t/5/single")
        app.start("t")
        app.open("/t/5/single")
        val first = app.screen
        app.open("/t/6/other")
        val other = app.screen
        // Opened in between so both earlier screens are left.
        app.open("/staff")
        app.open("/t/5/single")
        assertSame(first, app.screen)
        app.open("/t/6/other")
        // A non-singleton url gets a new instance each time.
        assertNotSame(other, app.screen)
    }

    @Test
    fun rootUrlGoesBackToTheHomeTab() {
        app.start("t")
        app.open("/staff")
        app.open("/support")
        // "/" clears the stack back to the home tab.
        app.open("/")
        assertEquals("/loyalty/scanner", url())
        assertTrue(app.shell!!.stack.isEmpty())
    }

    @Test
    fun unknownUrlIsRefusedAndAKeptOneShowsTheError() {
        // A debug build rebuilds the last stack on start; one of its urls is no longer known.
        (context as BaseApp).debugable = true
        // The last url, /support, ends up on top, and the unknown middle one is below it.
        Core.nextDebugableUrls.save(arrayListOf("/loyalty/scanner", "/gone/screen", "/support"))
        app.start("t")
        assertEquals("/support", url())
        assertFalse(Urls.runAnyUrl(app.activity!!, "/unknown", app.shell))
        // Going back reveals the error screen that stands in place of /gone/screen.
        app.back()
        assertTrue(app.screen is UIScreenUrlError)
        assertTrue(app.texts().toString(), "/gone/screen" in app.texts())
    }

    @Test
    fun privateMessageIsShownUntilClosed() {
        app.start("t")
        // The title and the message follow "/private", separated by "|".
        app.open("/private|Closed|The store is closed")
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Closed", "The store is closed")))
        app.click("OK")
        assertFalse("The store is closed" in app.texts())
    }

    @Test
    fun webLinkOpensInTheAppWhenNoBrowserTakesIt() {
        app.start("t")
        // After the start, whose scanner asks for the camera through the system's permission
        // screen, which this host does not hold.
        shadowOf(context).checkActivities(true)
        app.open("https://example.org/terms")
        val web = app.activity as ActivityWeb
        // The web activity received the link as its intent data.
        assertEquals("https://example.org/terms", web.intent.dataString)
        app.back()
        assertEquals("/loyalty/scanner", url())
    }

    @Test
    fun linkStartsTheAppOnItsUrl() {
        // The token is saved but nothing is started; the broadcast starts the app itself.
        Core.Token.save("t")
        context.sendBroadcast(Intent(context, ReceiverInAppUrl::class.java).putExtra("url", "/support"))
        app.idle()
        assertEquals("/support", url())
        app.back()
        // Home lies beneath the deep-linked screen.
        assertEquals("/loyalty/scanner", url())
    }

    @Test
    fun notificationTapOpensItsUrlOnTheRunningShell() {
        signedIn()
        app.start("t")
        // A push with url /staff and text "Ann joined".
        Notifications.onPushReceived("/staff", null, "Staff", "Ann joined", null, null)
        app.idle()
        val manager = context.getSystemService(NotificationManager::class.java)!!
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Ann joined", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The channel's sound is the raw resource notify2, as an android.resource uri.
        assertEquals("android.resource://${context.packageName}/${R.raw.notify2}",
            manager.getNotificationChannel(notification.channelId).sound.toString())
        // Sending the content intent stands for the user's tap.
        notification.contentIntent.send()
        app.idle(100)
        assertEquals("/staff", url())
        // Opened on the running shell as its only stacked screen.
        assertEquals(1, app.shell!!.stack.size)
    }

    @Test
    fun privateMessageShowsItsDialogOverTheOpenApp() {
        signedIn()
        app.start("t")
        // No url, but a second argument is given. This push ends up as a dialog, not a
        // notification.
        Notifications.onPushReceived(null, "15", "Courier", "Delivery at 10/12", null, null)
        app.idle()
        assertTrue(shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Courier", "Delivery at 10/12")))
        app.click("OK")
        assertFalse(app.texts().contains("Courier"))
    }
}

/*
 * Exercises the developer tools that open from gestures on the shell's title bar. swipeAndTapTitle
 * sends a touch down and a touch up 50 ms apart, dx apart horizontally, then clicks the bar a
 * given number of times: a swipe left with nine taps asks for the password, and a swipe right with
 * three taps opens the admin list. Tests set Core.Developer, Core.TestDomain and Core.customDomain
 * before app.start, since these saved values decide what the tools show and which server requests
 * go to.
 */
package com.session.core

import android.content.ClipboardManager
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import com.session.AppHarness
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.garraria.Dimens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The developer's tools, reached from the shell's title bar: the password dialog, the admin
 * actions (only in developer mode), the in-app url list, the custom server, the crash reports.
 */
@RunWith(RobolectricTestRunner::class)
class DeveloperTest {
    @get:Rule
    val app = AppHarness()

    /**
     * Null when there is no screen or the screen has no in-app url.
     */
    private fun url() = (app.screen as? IScreenGetUrl)?.inAppUrl

    /** A swipe across the title bar (dx < 0 to the left), then quick taps on it. */
    private fun swipeAndTapTitle(dx: Float, taps: Int) {
        val bar = app.shell!!.topBarContainer
        val time = SystemClock.uptimeMillis()
        // Down at x 400 and up at 400 + dx with the same y, so the sign of dx gives the swipe's
        // direction.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 400f, 20f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 400f + dx, 20f, 0))
        repeat(taps) { bar.performClick() }
        // Lets posted work run, so the dialog or list is there before the test reads texts.
        app.idle()
    }

    /**
     * A swipe right of twice d150, then three taps.
     */
    private fun openAdmin() = swipeAndTapTitle(2f * Dimens.d150, 3)

    @Test
    fun titleTapsAskForTheWordThatTurnsOnDeveloperMode() {
        app.start("t")
        swipeAndTapTitle(-2f * Dimens.d150, 9)
        assertTrue(app.texts().toString(), "А волшебное слово?" in app.texts())
        app.type("please")
        app.click("OK")
        // A wrong word leaves developer mode off; the moderator_password string resource turns it
        // on.
        assertFalse(Core.Developer.get())
        swipeAndTapTitle(-2f * Dimens.d150, 9)
        app.type(RuntimeEnvironment.getApplication().getString(R.string.moderator_password))
        app.click("OK")
        assertTrue(Core.Developer.get())
    }

    @Test
    fun adminActionsAreForDevelopersOnly() {
        app.start("t")
        openAdmin()
        // Without developer mode the same gesture shows no Admin entry.
        assertFalse(app.texts().toString(), "Admin" in app.texts())
        Core.Developer.save(true)
        openAdmin()
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Admin", "InAppUrls", "Логи")))
    }

    @Test
    fun urlListOpensAPatternOnceItsValueIsTyped() {
        Core.Developer.save(true)
        app.start("t")
        openAdmin()
        app.click("InAppUrls")
        // Typing narrows the list to the pattern, whose %d is filled by the value typed next: 7
        // gives /staff/edit/7.
        app.type("/staff/edit")
        app.click("/staff/edit/%d")
        // Waits for the prompt for the pattern's value.
        app.idle(400)
        app.type("7")
        app.click("ДАЛЕЕ")
        assertEquals("/staff/edit/7", url())
    }

    @Test
    fun customServerRestartsTheAppThereWithoutTheUsersData() {
        Core.Developer.save(true)
        // on the release server (the manifest's), which does not answer here
        Core.TestDomain.save(false)
        Core.customDomain.save(null)
        app.start("t")
        openAdmin()
        app.click("На тестовую")
        app.type(app.backend.url)
        app.click("OK")
        assertTrue(Core.TestDomain.get())
        assertEquals(app.backend.url, Core.customDomain.get())
        // The token is cleared, the translations are asked for again from the new server, and the
        // app is back at ActivityRegToken.
        assertNull(Core.Token.get())
        assertNotNull(app.sent("GET", "translations"))
        assertEquals("ActivityRegToken", app.activity!!.javaClass.simpleName)
    }

    @Test
    fun copiedTokenLinkIsOnTheServersHost() {
        Core.Developer.save(true)
        app.start("t")
        openAdmin()
        app.click("Еще")
        app.click("Copy token url")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        val link = Uri.parse(clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("https", link.scheme)
        assertEquals("/logintoapp", link.path)
        assertEquals("t", link.getQueryParameter("token"))
        // the same host the app's requests go to without a custom server
        assertEquals(CoreConst.ReleaseDomain, "https://" + link.encodedAuthority)
    }

    @Test
    fun crashIsReportedAndListedForDevelopers() {
        Core.Developer.save(true)
        app.start("t")
        // The crash is handed straight to the default handler in place after the start, without
        // throwing on the test thread.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        app.open("/admin/crashes")
        assertTrue(app.texts().toString(), app.texts().any { "IllegalStateException: boom" in it })
    }
}

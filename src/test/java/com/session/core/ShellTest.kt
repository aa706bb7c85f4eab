/*
 * Robolectric tests that drive the whole app through the AppHarness rule and check the shell: tab
 * switching, tab labels in the user's language, back, screen brightness, the profile header's
 * pages, server tags and translations, stickers, image loading, the scanner icon and module
 * loading. Each test first sets the backend's answers, then signs in and starts the app, then
 * opens urls, clicks or idles, and finally asserts on the current screen's in-app url, the shell's
 * stack, window attributes, texts or recorded requests. The helpers all read the same `app`
 * instance. The tests that change the default Locale put it back in a finally block.
 */
package com.session.core

import android.graphics.Bitmap
import android.graphics.Color
import android.provider.Settings
import android.view.WindowManager
import android.widget.LinearLayout
import com.garraria.image.ImageProcess
import com.garraria.modules.IModuleLoader
import com.garraria.modules.Modules
import com.session.AppHarness
import com.session.core.api.RequestTags
import com.session.core.ui.shell.ComponentShellTabs
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.extensions.getStr
import com.session.core.utils.ResourceHelper
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.profile.my.UIScreenProfileMy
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import androidx.test.platform.app.InstrumentationRegistry
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The main shell: its tabs (in the user's language), back, the brightness a screen asks for, the
 * scrolling header's pages, the tags from the server, the stickers in a text, the server's icons.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ShellTest {
    /**
     * The rule gives each test a fresh harness. Every helper below reaches the shell, the screen
     * and the backend through it.
     */
    @get:Rule
    val app = AppHarness()

    /**
     * Null when there is no screen or the screen does not implement IScreenGetUrl, so an assert
     * then compares with null instead of throwing.
     */
    private fun url() = (app.screen as? IScreenGetUrl)?.inAppUrl

    /**
     * `language` is a JSON fragment spliced into the user object. The empty default leaves
     * AppHarness.USER as it is.
     */
    private fun signedIn(language: String = "") {
        app.backend.put("profile/12", """{"id": 12, "name": "Anna", "account": {"member_id": "m12"}}""")
        // Drops USER's last character, which this splice needs to be the closing brace, then
        // appends the fragment and the brace again. For example, `, "language": {...}` ends up as
        // a last field of the user.
        app.signIn(AppHarness.USER.dropLast(1) + language + "}")
        // Starts with token "t" only after signing in, so the shell starts as a signed-in user.
        app.start("t")
    }

    /** The bottom tab bar's tab i (drawn, not a text view). */
    private fun clickTab(i: Int) {
        // The tabs are drawn rather than clickable by their label, so the private `bar` field is
        // read by reflection. Renaming that field makes this fail at run time.
        val bar = ComponentShellTabs::class.java.getDeclaredField("bar").apply { isAccessible = true }
            .get(app.shell!!.componentTabs) as LinearLayout
        // Child i is tab i. The idle lets the switch finish before the caller asserts.
        bar.getChildAt(i).performClick()
        app.idle()
    }

    /**
     * Fails with a cast error unless the current screen is UIScreenProfileMy. `getPages()!!`
     * throws if its header has no pages yet.
     */
    private fun profilePages() = ((app.screen as UIScreenProfileMy).components.first { it is DynamicHeaderManager } as DynamicHeaderManager)
        .getPages()!!.map { it.url }

    /**
     * The in-app url of the header page now shown, or null when no page view is current.
     */
    private fun profilePage() = ((app.screen as UIScreenProfileMy).components.first { it is DynamicHeaderManager } as DynamicHeaderManager)
        .currentPageView?.inAppUrl

    @Test
    fun tabsSwitchAndTheSameTabReturnsToTheFirstPage() {
        signedIn()
        // Tab 1 is the staff tab.
        clickTab(1)
        assertEquals("/staff", url())
        // The `page` query picks which header page the profile opens on.
        app.open("/profile/my?page=/user/info")
        assertEquals("/user/info", profilePage())
        // Tab 3 is the profile's own tab, already shown, so clicking it brings the header back to
        // its first page, /posts.
        clickTab(3)
        assertEquals("/profile/my", url())
        assertEquals("/posts", profilePage())
        clickTab(0)
        assertEquals("/loyalty/scanner", url())
        // Switching to a tab leaves nothing stacked above that tab's root screen.
        assertTrue(app.shell!!.stack.isEmpty())
    }

    @Test
    fun tabsAreInTheUsersLanguageElseInEnglishElseTheirKey() {
        // Kept because the app switches the default Locale to the profile's language; the finally
        // block restores it for later tests.
        val locale = Locale.getDefault()
        try {
            // tab_staff has Russian and English, tab_wallet only English, and the scanner and
            // profile tabs have no entry.
            app.backend.put("translations", """{"date": "1", "translations": {"tab_staff": {"en": "Staff", "ru": "Сотрудники"}, "tab_wallet": {"en": "Wallet"}}}""")
            signedIn(""", "language": {"id": 2, "lang_short": "ru", "android_translation_name": "ru"}""")
            // Traced: tab_staff finds "ru", tab_wallet falls back to "en", and the other two fall
            // back to their key.
            assertEquals(listOf("tab_scanner", "Сотрудники", "Wallet", "tab_profile"), app.shell!!.rootManager!!.tabsInternal.map { it.text })
            assertEquals("ru", Locale.getDefault().language)
            // every request carries the app's agent
            val agent = app.sent("GET", "translations")!!.headers["User-Agent"]!!
            // The assert message is the whole agent, so a failure shows it.
            assertTrue(agent, agent.startsWith(RuntimeEnvironment.getApplication().packageName + "/"))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun backPopsTheStackAndLeavesFromTheHome() {
        // Started without signing in. The home tab is the scanner.
        app.start("t")
        app.open("/support")
        // `back` is true while the shell has something above the home root to pop.
        assertTrue(app.shell!!.back)
        app.back()
        assertEquals("/loyalty/scanner", url())
        // At the home root `back` is false, so the next back leaves the app.
        assertFalse(app.shell!!.back)
        // Kept before the last back so the same activity can be checked afterwards.
        val activity = app.activity!!
        app.back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun qrScreenBrightensTheWindowUntilLeft() {
        // the system setting is brighter than the screen asks for: the brighter one wins
        Settings.System.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.System.SCREEN_BRIGHTNESS, 230)
        signedIn()
        val window = app.activity!!.window
        app.open("/user/qr")
        val max = app.shell!!.componentShellBrightness.maxBrightness
        // The system value is scaled into the 0..1 range of window brightness by the shell's
        // maximum. For example, with a maximum of 255, 230 / 255 ≈ 0.90 beats 0.55.
        assertEquals(maxOf(0.55f, 230f / max), window.attributes.screenBrightness, 0.001f)
        app.back()
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system once the QR screen is left.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, window.attributes.screenBrightness, 0.001f)
    }

    @Test
    fun serverTagsShapeTheProfilePages() {
        // cached by the login, as RequestTagsTunnel leaves them: the calendar tab is on
        app.backend.put("users/tags", """{"items": [{"colored_tag": {"id": 554}}]}""")
        // The token is saved and the tags are fetched before signedIn starts the app, so the
        // profile is built with them already present.
        Core.Token.save("t")
        RequestTags.SendInline()
        signedIn()
        app.open("/profile/my")
        val manager = (app.screen as UIScreenProfileMy).components.first { it is DynamicHeaderManager } as DynamicHeaderManager
        // The message lists the page urls on failure.
        assertTrue(manager.getPages()!!.map { it.url }.toString(), manager.getPages()!!.any { it.url == "/calendar" })
    }

    @Test
    fun withoutAProfileLanguageTheDevicesIsUsed() {
        val locale = Locale.getDefault()
        try {
            // signedIn() passes no profile language here, so the device's Russian default picks
            // the label.
            Locale.setDefault(Locale("ru"))
            app.backend.put("translations", """{"date": "1", "translations": {"tab_staff": {"en": "Staff", "ru": "Сотрудники"}}}""")
            signedIn()
            // Index 1 is the staff tab.
            assertEquals("Сотрудники", app.shell!!.rootManager!!.tabsInternal[1].text)
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun failedTranslationUpdateKeepsTheLastOnes() {
        app.backend.put("translations", """{"date": "1", "translations": {"tab_staff": {"en": "Staff"}}}""")
        signedIn()
        // From now on the translations request is answered with status 500.
        app.backend.put("GET", "translations", """{"error": "down"}""", 500)
        // Only requests made after this count are looked at below.
        val asked = app.backend.requests.size
        // Waits up to 50 × 100 ms for the backend's socket. The `socket!!` below throws if it
        // never opened.
        repeat(50) { if (app.backend.socket == null) app.idle(100) }
        // the server tells the app its translations changed; their update fails
        app.backend.socket!!.send("""{"data": "{\"url\": \"/update/apptranslations\"}"}""")
        // Polls until a /translations request newer than `asked` shows up, for at most 50 rounds.
        repeat(50) { if (app.backend.requests.drop(asked).none { it.target.startsWith("/translations") }) app.idle(100) }
        // One more idle so the failed answer is handled before the assert.
        app.idle()
        // The label from the first, successful load is kept.
        assertEquals("Staff", getStr("tab_staff"))
    }

    @Test
    fun tagsAreAskedAgainWhenTheAppReturns() {
        signedIn()
        clickTab(3)
        // No tags are answered yet, so the profile has no /calendar page.
        assertFalse(profilePages().contains("/calendar"))
        app.backend.put("users/tags", """{"items": [{"colored_tag": {"id": 554}}]}""")
        val activity = app.activity!!
        // Runs the activity through pause, stop, restart, start and resume in Android's order, as
        // when the app leaves the foreground and returns.
        InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(activity)
            callActivityOnStop(activity)
            callActivityOnRestart(activity)
            callActivityOnStart(activity)
            callActivityOnResume(activity)
        }
        app.idle()
        // Leaving the profile tab and coming back lets its pages be read after the new tags
        // arrived.
        clickTab(0)
        clickTab(3)
        assertTrue(profilePages().toString(), profilePages().contains("/calendar"))
    }

    @Test
    fun stickerInAPostIsDrawnFromTheServer() {
        // The first sticker id does not fit in an Int (over 2147483647). The test requires only
        // the second marker, smile 3, to be fetched.
        app.backend.put("posts/5", """{"id": 5, "title": "Trip", "description": "{[smile,99999999999]} Hi {[smile,3]}"}""")
        app.start("t")
        app.open("/post/5")
        // Polls up to 50 × 100 ms for the sticker request.
        repeat(50) { if (app.sent("GET", "stickers/smile/3/small") == null) app.idle(100) }
        assertNotNull(app.sent("GET", "stickers/smile/3/small"))
    }

    @Test
    fun pictureIsFetchedAgainAfterADownloadOnly() {
        // A file the backend has no answer for, so the download finds nothing.
        val url = app.backend.url + "none.png"
        // the first call only downloads (its view has gone), and finds nothing; the second is not
        // kept waiting for it
        val calls = Executors.newSingleThreadExecutor().submit<Bitmap?> {
            ImageProcess.Get(url, 10, 10, true)
            ImageProcess.Get(url, 10, 10, false)
        }
        // Null because no picture exists at that url.
        assertNull(calls.get(10, TimeUnit.SECONDS))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun scannerBarIconIsTheServersSvgAtItsScaleAndTint() {
        signedIn()
        var icon: Bitmap? = null
        // the scanner's QR icon (24 x 24), as its bar asks for it: twice its size, white
        ResourceHelper.getBitmapOrDownload("ic_tab_qr_svg", 2.0, Color.WHITE) { icon = it }
        // Up to 50 rounds of a 50 ms sleep plus an idle. If no callback arrives, `icon` stays null
        // and the assert fails against null.
        repeat(50) { if (icon == null) { Thread.sleep(50); app.idle() } }
        // A 24 × 24 icon at scale 2.0 gives 48 × 48, and its centre pixel (24, 24) must carry the
        // white tint.
        assertEquals(listOf(48, 48, Color.WHITE), icon?.let { listOf(it.width, it.height, it.getPixel(24, 24)) })
    }

    @Test
    fun moduleThatFailsToLoadIsLeftOutUntilItLoads() {
        app.start("t")
        // Registered by class name, so Modules creates the instance itself.
        Modules.register(ModuleFailingOnce::class.java.name)
        // The first load throws, so the module is left out of `all`.
        Modules.initAll()
        assertFalse(Modules.all.any { it is ModuleFailingOnce })
        // The counter is now 1, so this load succeeds.
        Modules.initAll()
        assertTrue(Modules.all.any { it is ModuleFailingOnce })
    }
}

/** A module whose first load fails. */
class ModuleFailingOnce : IModuleLoader() {
    /**
     * `failed++` yields the old value, so only the first call in the process throws; every later
     * call returns normally.
     */
    override fun onLoad() {
        if (failed++ == 0) throw IllegalStateException("not ready")
    }

    companion object {
        /**
         * Kept in the companion, so every instance Modules creates shares the count. Nothing here
         * resets it.
         */
        var failed = 0
    }
}

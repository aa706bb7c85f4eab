/*
 * Robolectric tests that drive the profile screens through AppHarness: each test puts backend
 * answers, calls start() to sign in and start the app, then opens an in-app url and checks the
 * texts shown or the requests sent. Tests that need more answers put them before start(). The own
 * profile put in start() carries the phone, email and member id that the info and QR tests look
 * for. The language test changes the JVM default Locale and restores it in a finally block, so
 * later tests run with the original.
 */
package com.session.profile

import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.session.AppHarness
import com.session.core.Core
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.utils.ViewHelper
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.profile.my.UIScreenProfileMy
import com.session.profile.ui.qr.UIItemUserQR
import com.session.registration.activity.ActivityRegToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

/** The profile jobs: the own profile and its pages, the info page and its plugins, the QR, the language. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ProfileTest {
    /**
     * The harness rule gives each test its app, the answers its backend returns (app.backend) and
     * the requests the app sent (app.sent).
     */
    @get:Rule
    val app = AppHarness()

    private fun start() {
        // Puts the own profile (id 12) with one phone, member id m12 and a client count of 3, then
        // signs in and starts with the token "t".
        app.backend.put("profile/12", """{"id": 12, "name": "Anna", "surname": "Lee", "email": "anna@example.com",
            "user_phones": [{"phone_number": "+447700900123"}], "account": {"member_id": "m12"}, "counts": {"clients": 3}}""")
        app.signIn()
        app.start("t")
    }

    /**
     * A getter, so it reads the current screen's in-app url on each access; it is null when that
     * screen does not implement IScreenGetUrl.
     */
    private val url get() = (app.screen as? IScreenGetUrl)?.inAppUrl

    @Test
    fun myProfileShowsItsPages() {
        start()
        app.open("/profile/my?page=/user/info")
        val screen = app.screen as UIScreenProfileMy
        // The own profile's pages live in its DynamicHeaderManager component, and the page query
        // parameter picks the current one.
        val manager = screen.components.first { it is DynamicHeaderManager } as DynamicHeaderManager
        val pages = manager.getPages()!!.map { it.url }
        // containsAll, so the order of the pages and any further pages do not matter; the list is
        // printed on failure.
        assertTrue(pages.toString(), pages.containsAll(listOf("/clients", "/user/company", "/user/info")))
        assertEquals("/user/info", manager.currentPageView?.inAppUrl)
        assertTrue(app.texts().toString(), "anna@example.com" in app.texts())
    }

    @Test
    fun infoShowsContactsAndOptions() {
        start()
        app.open("/user/info")
        val texts = app.texts()
        // The contacts come from the profile put in start(); the last two texts are the options
        // that another user's info does not show (see anotherUsersInfoHasNoOptions).
        listOf("+447700900123", "anna@example.com", "m12", "select_language", "my_sessia_security_text").forEach {
            assertTrue("$it in $texts", it in texts)
        }
    }

    @Test
    fun securityLogsOutOnlyAfterConfirm() {
        start()
        app.open("/user/info")
        // The first click only opens the confirm, so no logout request may have gone out yet; only
        // the confirm button sends it.
        app.click("my_sessia_security_text")
        assertNull(app.sent("GET", "users/all_logout"))
        app.click("MY_SESSIA_SECURITY_BUTTON")
        assertNotNull(app.sent("GET", "users/all_logout"))
    }

    @Test
    fun anotherUsersInfoHasNoOptions() {
        // Put before start() so the answer is there when /user/7/info opens.
        app.backend.put("profile/7", """{"id": 7, "name": "Bob", "email": "bob@example.com"}""")
        start()
        app.open("/user/7/info")
        assertTrue(app.texts().toString(), "bob@example.com" in app.texts())
        // Neither the language option nor exit is shown on someone else's info.
        assertFalse("select_language" in app.texts() || "exit" in app.texts())
    }

    @Test
    fun exitLogsOut() {
        start()
        app.open("/user/info")
        app.click("exit")
        // Exit clears the saved token and moves the app back to the token login activity.
        assertNull(Core.Token.get())
        assertTrue(app.activity is ActivityRegToken)
    }

    @Test
    fun qrIsTheMemberIdDrawnByZxing() {
        start()
        app.open("/user/qr")
        val qr = ViewHelper.SearchChild(UIItemUserQR::class.java, app.screen)!!
        // The QR item keeps its BitmapPaintGetter in a private field, so reflection is used to
        // reach the bitmap it draws.
        val getter = UIItemUserQR::class.java.getDeclaredField("getter").apply { isAccessible = true }.get(qr) as BitmapPaintGetter
        // drawing the item asks for its code, which ZXing draws in the background (a pool idle() doesn't watch)
        val canvas = Canvas(Bitmap.createBitmap(qr.width, qr.height, Bitmap.Config.ARGB_8888))
        // Tries up to 100 times: each pass draws, idles 20 and takes the getter's bitmap;
        // firstNotNullOf stops at the first non-null one and throws NoSuchElementException if all
        // 100 stay null.
        val bitmap = (1..100).firstNotNullOf { qr.draw(canvas); app.idle(20); getter.bitmap }
        // The ARGB pixels are copied into an array for ZXing, which binarizes and decodes them;
        // the text must be the member id m12 from start().
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        assertEquals("m12", MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
    }

    @Test
    fun languageSelectorChangesTheAppsLanguage() {
        // Saved so the finally block can restore the default locale that the language switch
        // changes.
        val locale = Locale.getDefault()
        try {
            app.backend.put("locales", """{"items": [{"locale": "en"}]}""")
            // Two languages are offered; Deutsch has id 3, which the PUT body must carry.
            app.backend.put("language", """[{"id": 1, "name": "English"}, {"id": 3, "name": "Deutsch"}]""")
            start()
            app.open("/user/info")
            app.click("select_language")
            assertEquals("/language/select", url)
            // the server now holds the chosen language
            val de = """{"id": 12, "name": "Anna", "surname": "Lee", "guarantor_code": "g", "company_id": 5, "country": {"id": 1},
                "language": {"id": 3, "lang_short": "de", "android_translation_name": "de"}}"""
            // Both the PUT answer and later reads of users return the profile already in German,
            // so the restart picks up de.
            app.backend.put("PUT", "users", de)
            app.backend.put("users", de)
            app.click("Deutsch")
            // The sent body is read as UTF-8 text and checked for the serialized language field
            // with id 3.
            val body = app.sent("PUT", "users")?.body?.utf8()
            assertTrue(body.toString(), body!!.contains("\"language\":3"))
            // the app starts again in the new language, back where the selector was opened from
            assertEquals("de", Locale.getDefault().language)
            assertEquals("/user/info", url)
        } finally {
            Locale.setDefault(locale)
        }
    }
}

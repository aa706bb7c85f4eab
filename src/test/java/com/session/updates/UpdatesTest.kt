package com.session.updates

import com.session.AppHarness
import com.session.core.Events
import com.session.core.dialog.AbstractDialogView
import com.garraria.EventsUtils
import com.garraria.io.IO
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdatesTest {
    @get:Rule
    val app = AppHarness()

    private fun storeReads() = app.backend.requests.count { it.target.startsWith("/store/apps/details") }

    private fun shown() = AbstractDialogView.Dialog.AllUI.any { it is DialogNewVersion }

    /** A push asks for the check; true when the store page (from the backend stand-in) was read. */
    private fun checkStore(version: String): Boolean {
        app.backend.put("store/apps/details", "<div><span> $version</span></div>")
        val asked = storeReads()
        EventsUtils.Event(Events.eventPushUrl, "/checkupdate")
        // The page is read in the background; the dialog follows on the main thread.
        repeat(50) { if (storeReads() == asked) app.idle(20) }
        app.idle(100)
        return storeReads() > asked
    }

    @Test
    fun newerStoreVersionShowsTheDialogUntilLater() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "1.9.3"
        app.start(token = "t")
        // The app sets its own url rule once it has started; the store's address is added to it.
        repeat(100) { if (IO.UrlReplacer == null) app.idle(20) }
        val appUrls = IO.UrlReplacer!!
        IO.UrlReplacer = { url -> appUrls(url.replace("https://play.google.com/", app.backend.url)) }
        try {
            assertTrue(checkStore("1.9.3"))
            assertFalse(shown())

            assertTrue(checkStore("1.9.4"))
            assertTrue(app.texts().toString(), "new_version_title" in app.texts())
            // "Later" holds the next check back for a day.
            app.click("LATER")
            assertFalse(checkStore("1.9.5"))
            assertFalse(shown())
        } finally {
            IO.UrlReplacer = appUrls
        }
    }
}

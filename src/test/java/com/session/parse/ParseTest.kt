/*
 * Checks the admin and logging parts that keep their data in Parse. Config rows are seeded through
 * the Parse SDK, the admin screens are gated by Core.Developer, and what the app writes is read
 * back with ParseQuery.
 */
package com.session.parse

import com.parse.ParseObject
import com.parse.ParseQuery
import com.session.AppHarness
import com.session.core.Core
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.garraria.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParseTest {
    @get:Rule
    val app = AppHarness()

    @Test
    fun adminScreensNeedTheDeveloperFlag() {
        // The rows are seeded while the developer flag is still off.
        config("Configs", "lifeView")
        config("ConfigsIOS", "scriptArray")
        app.start(token = "t")
        app.open("/admin")
        assertFalse("Parse User" in app.texts())
        for (url in listOf("/admin/crashes", "/admin/lifeview")) {
            app.open(url)
            assertTrue(app.texts().toString(), "Developers only" in app.texts())
        }

        // The flag takes effect on the next open, without a restart.
        Core.Developer.save(true)
        app.open("/admin")
        assertTrue(app.texts().containsAll(listOf("Parse User", "Crash me baby")))
        for ((url, title) in listOf("/admin/files" to "Files", "/admin/issues" to "Issues", "/admin/speedstat" to "Request speed",
                "/admin/iosscripts" to "Scripts iOS")) {
            app.open(url)
            assertEquals(url, (app.screen as IScreenGetUrl).inAppUrl)
            assertEquals(title, app.texts().first())
        }
    }

    @Test
    fun logEntriesAreSentToTheirTable() {
        app.start(token = "t")
        Logger.send("ErrorTest", "bad answer", "segment 1")
        app.idle()
        // The entry just sent is the last row of the table named by send's first argument.
        val row = ParseQuery<ParseObject>("ErrorTest").find().last()
        assertEquals("bad answer", row.get("text"))
        assertEquals("segment 1", row.get("segment"))
    }

    /**
     * Saves a row whose version range, 0 to Int.MAX_VALUE, covers any version, and returns it so
     * its objectId can be matched later.
     */
    private fun config(table: String, key: String) = ParseObject(table).apply {
        put("key", key)
        put("value", "[]")
        put("fromVersion", 0)
        put("toVersion", Int.MAX_VALUE)
        save()
    }

    @Test
    fun scriptsConfigIsEditedAndSaved() {
        val row = config("Configs", "scriptArray")
        Core.Developer.save(true)
        app.start(token = "t")
        app.open("/admin/scripts")
        // Waits up to 50 rounds of 50 ms for the loaded value to appear.
        repeat(50) { if ("[]" !in app.texts()) app.idle(50) }
        assertTrue(app.texts().toString(), "[]" in app.texts())
        app.type("[\"a\"]")
        app.click("save")
        app.click("OK")
        // The edited value is read back from the seeded row itself, found by objectId.
        assertEquals("[\"a\"]", ParseQuery<ParseObject>("Configs").find().first { it.objectId == row.objectId }.get("value"))
    }
}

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
        app.start(token = "t")
        app.open("/admin")
        assertFalse("Parse User" in app.texts())
        app.open("/admin/crashes")
        assertTrue(app.texts().toString(), "Developers only" in app.texts())

        Core.Developer.save(true)
        app.open("/admin")
        assertTrue(app.texts().containsAll(listOf("Parse User", "Crash me baby")))
        for ((url, title) in listOf("/admin/files" to "Files", "/admin/issues" to "Issues", "/admin/speedstat" to "Request speed")) {
            app.open(url)
            assertEquals(url, (app.screen as IScreenGetUrl).inAppUrl)
            assertEquals(title, app.texts().first())
        }
    }

    @Test
    fun crashReportIsListedInCrashes() {
        Core.Developer.save(true)
        app.start(token = "t")
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        app.open("/admin/crashes")
        repeat(50) { if (app.texts().none { it.startsWith(CRASH) }) app.idle(50) }
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith(CRASH) })
    }

    private val CRASH = "stacktrace: java.lang.IllegalStateException: boom"

    @Test
    fun logEntriesAreSentToTheirTable() {
        app.start(token = "t")
        Logger.send("ErrorTest", "bad answer", "segment 1")
        app.idle()
        val row = ParseQuery<ParseObject>("ErrorTest").find().last()
        assertEquals("bad answer", row.get("text"))
        assertEquals("segment 1", row.get("segment"))
    }

    @Test
    fun scriptsConfigIsEditedAndSaved() {
        val config = ParseObject("Configs").apply {
            put("key", "scriptArray")
            put("value", "[]")
            put("fromVersion", 0)
            put("toVersion", Int.MAX_VALUE)
            save()
        }
        Core.Developer.save(true)
        app.start(token = "t")
        app.open("/admin/scripts")
        repeat(50) { if ("[]" !in app.texts()) app.idle(50) }
        assertTrue(app.texts().toString(), "[]" in app.texts())
        app.type("[\"a\"]")
        app.click("save")
        app.click("OK")
        assertEquals("[\"a\"]", ParseQuery<ParseObject>("Configs").find().first { it.objectId == config.objectId }.get("value"))
    }
}

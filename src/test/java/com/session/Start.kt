package com.session

import com.garraria.AppResources
import com.garraria.DeviceInfo
import org.json.JSONArray
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README): the app as Android starts it, against the backend stand-in holding
 * the example data (stubs/backend/example.json). Optional steps, in this order, as system
 * properties: token (saved before the start), phone (typed, then Continue), code (typed), url
 * (opened), type (typed into the first empty field), click (texts clicked, comma-separated). It
 * prints the texts of the screen reached and draws it into target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @get:Rule
    val app = AppHarness()

    @Test
    fun start() {
        loadExampleData()
        app.start(System.getProperty("token"))
        System.getProperty("phone")?.let {
            app.type(it)
            app.click(AppResources.getStr("continue_"))
        }
        System.getProperty("code")?.let { app.type(it) }
        System.getProperty("url")?.let { app.open(it) }
        System.getProperty("type")?.let { text ->
            app.type(text, app.fields().indexOfFirst { it.text.isNullOrEmpty() })
        }
        System.getProperty("click")?.split(',')?.forEach { app.click(it.trim()) }

        println("== ${app.activity?.javaClass?.simpleName} ${(app.screen as? com.session.core.ui.shell.nav.IScreenGetUrl)?.inAppUrl ?: ""}")
        app.texts().forEach { println(it) }
        // The host draws no frames, so what a screen loads as it is first drawn (its QR, the
        // server's pictures) begins in the first drawing and shows in the second.
        app.png(File("target/start.png"))
        app.idle()
        Thread.sleep(1000)
        app.idle()
        app.png(File("target/start.png"))
    }

    /**
     * Each answer: method, path (with its query, where "{device}" is the device id the app sends),
     * code (200 when absent) and body.
     */
    private fun loadExampleData() {
        val answers = JSONArray(File("stubs/backend/example.json").readText())
        for (i in 0 until answers.length()) {
            val answer = answers.getJSONObject(i)
            app.backend.put(
                answer.getString("method"),
                answer.getString("path").replace("{device}", DeviceInfo.ID()),
                answer.get("body").toString(),
                answer.optInt("code", 200)
            )
        }
    }
}

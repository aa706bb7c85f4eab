/*
 * Keeps one lazily created websocket client, plus a repeating timer that reconnects and pings it.
 * Incoming messages are turned into URL actions or app events. subscribe connects and starts the
 * timer, and unsubscribe stops the timer and disconnects. Setting hasSocketChannel to false makes
 * socketClient() drop the client and makes the timer stop itself on its next tick.
 */
package com.session.core.utils.socket

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.Events
import com.session.core.Urls
import com.session.core.sendEvent
import com.garraria.Logger
import com.garraria.ThreadHelper
import com.garraria.ToastHelper
import com.garraria.IntervalService as TimerService
import com.garraria.updater.DataResultDynamic
import java.io.UnsupportedEncodingException
import java.net.URI

object SocketHelper {

    private var socketClient_: SocketClient? = null
    /**
     * Tick counter for serviceWSS. A connect attempt happens when it reads 6 and a ping on the
     * following tick, and then it resets to 0, so one cycle is eight ticks.
     */
    var counterSocket = 0
    var hasSocketChannel = true
    private var hasSocketLogging = false

    @JvmStatic
    @Throws(UnsupportedEncodingException::class)
    fun sendEventUrlFromMessage(message: String) {
        // A message whose data field is an integer is ignored. A string data field is parsed again
        // as its own JSON payload.
        val data = DataResultDynamic(message)
        if (data.getInteger(null, "data") != null) return
        data.getString(null, "data")?.let { inData ->
            if (hasSocketLogging) Logger.send("Socket", inData, null)
            if (Core.Developer.get()) ToastHelper.show(inData)
            val socketData = DataResultDynamic(inData)
            // Only payloads that carry a url are acted on. The event is sent only when
            // Urls.runSocketUrl does not handle the payload.
            socketData.getString(null, "url")?.let {
                if (!Urls.runSocketUrl(socketData))
                    sendEvent(Events.eventSocketData, socketData)
            }
        }
    }

    private val serviceWSS: TimerService = object : TimerService() {
        override fun getTimeout(): Int {
            return 5000
        }

        override fun process() {
            try {
                if (counterSocket == 6) {
                    socketClient()?.connectIfNeeded()
                }
                counterSocket++
                // Keep-alive ping once the counter has run past its previous value of 6
                if (counterSocket > 7) {
                    if (isConnected)
                        socketClient()?.sendOperationAsync("{\"ns\":\"com.sessia.plugins.app\", \"type\":\"ping\"}", null)
                    counterSocket = 0
                }
                if (!hasSocketChannel) {
                    stop()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Creates the client on first use and reuses it after that. When the channel is disabled it
     * disconnects and returns null.
     */
    private fun socketClient(): SocketClient? {
        if (!hasSocketChannel) {
            clear()
            return null
        }
        val result = socketClient_ ?: SocketClient(URI.create(CoreConst.DomainWebSocket()))
        socketClient_ = result
        return result
    }

    fun clear() {
        try {
            socketClient_?.disconnect()
        } catch (e: Throwable) {
            Logger.send("Error", e)
        }
        socketClient_ = null
    }

    val isConnected: Boolean
        get() {
            return try {
                // Any exception here, including one from creating the client, is reported as not
                // connected.
                socketClient()?.isConnected ?: false
            } catch (ignored: Throwable) {
                false
            }
        }

    fun subscribe() {
        try {
            if (hasSocketChannel) {
                // Connecting and starting the timer run inside ThreadHelper.executeHttp rather
                // than on the caller.
                ThreadHelper.executeHttp {
                    socketClient()?.connectIfNeeded()
                    serviceWSS.start()
                }
            }
        } catch (e: Throwable) {
            Logger.send("Error", e)
        }
    }

    fun unsubscribe() {
        try {
            if (hasSocketChannel) {
                serviceWSS.stop()
                clear()
            }
        } catch (e: Throwable) {
            Logger.send("Error", e)
        }
    }
}

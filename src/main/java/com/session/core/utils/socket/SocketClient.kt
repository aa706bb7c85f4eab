package com.session.core.utils.socket

import com.session.core.Core
import com.session.core.api.RequestUtil
import com.garraria.Logger
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.net.URI

/**
 * The app's socket to the backend: each text message goes to SocketHelper.sendEventUrlFromMessage.
 */
class SocketClient(private val uri: URI) {
    private var socket: WebSocket? = null

    @Volatile
    var isConnected = false
        private set

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (webSocket === socket) isConnected = true
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            try {
                SocketHelper.sendEventUrlFromMessage(text)
            } catch (e: Exception) {
                Logger.send("ErrorSocket", e)
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (webSocket === socket) {
                isConnected = false
                socket = null
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (webSocket === socket) {
                isConnected = false
                socket = null
            }
        }
    }

    /** Opens the socket unless it is open or opening. */
    @Synchronized
    fun connectIfNeeded() {
        if (socket != null) return
        val builder = Request.Builder().url(uri.toString())
        Core.Token.get()?.let { builder.header("Authorization", "Bearer $it") }
        socket = RequestUtil.client.newWebSocket(builder.build(), listener)
    }

    /** Sends text when connected; callback (if any) gets whether it was queued. */
    fun sendOperationAsync(text: String, callback: ((Boolean) -> Unit)?) {
        val queued = socket?.takeIf { isConnected }?.send(text) ?: false
        callback?.invoke(queued)
    }

    @Synchronized
    fun disconnect() {
        socket?.close(1000, null)
        socket = null
        isConnected = false
    }
}

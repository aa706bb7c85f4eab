// Stand-in for the platform's REST API server: a local HTTP server that answers only what it is given.
package backend

import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.Buffer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/**
 * An HTTP server on the loopback address. Each method and path answers with what put gave it (a
 * path with its query is looked up before the bare path). A PUT or POST to a path with no answer
 * is stored and answered with its own body, and a later GET of that path gets it back. The app's
 * pictures and icons (GET resources/<file>) get a placeholder of the file's type; anything else is
 * 404. A WebSocket upgrade is accepted: socket is then the server's end. Every request is
 * kept in requests, in order. The app reaches the server through its domain setting: url is the
 * value for it.
 */
class BackendStub : Closeable {
    private class Answer(val code: Int, val body: String)

    private val server = MockWebServer()
    private val answers = HashMap<String, Answer>()
    private val stored = HashMap<String, String>()

    /** What the app sent, in order. */
    val requests: MutableList<RecordedRequest> = CopyOnWriteArrayList()

    /** The server's end of the app's socket, once the app has connected. */
    @Volatile
    var socket: WebSocket? = null
        private set

    /** The base address to give the app as its domain, ending with "/". */
    val url: String get() = server.url("/").toString()

    fun start(): BackendStub {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start(InetAddress.getLoopbackAddress(), 0)
        return this
    }

    /** Answers method and path (relative to url, with or without a query) with json. */
    fun put(method: String, path: String, json: String, code: Int = 200) {
        synchronized(this) { answers[key(method, path)] = Answer(code, json) }
    }

    /** Answers GET of path with json. */
    fun put(path: String, json: String) = put("GET", path, json)

    override fun close() {
        socket?.close(1001, null)
        server.close()
    }

    private fun key(method: String, path: String) = method.uppercase() + " " + path.trimStart('/')

    private fun answer(request: RecordedRequest): MockResponse {
        requests.add(request)
        if (request.headers["Upgrade"].equals("websocket", ignoreCase = true))
            return MockResponse.Builder().webSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    socket = webSocket
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    webSocket.close(code, null)
                }
            }).build()
        val method = request.method.uppercase()
        val full = request.target.trimStart('/')
        val path = full.substringBefore('?')
        val body = request.body?.utf8() ?: ""
        val found = synchronized(this) {
            answers[key(method, full)] ?: answers[key(method, path)] ?: when (method) {
                "PUT", "POST" -> {
                    stored[path] = body
                    Answer(200, body)
                }
                "GET" -> stored[path]?.let { Answer(200, it) }
                else -> null
            }
        } ?: return (if (method == "GET") placeholder(path) else null) ?: MockResponse.Builder().code(404).build()
        return MockResponse.Builder()
            .code(found.code)
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .body(found.body)
            .build()
    }

    /**
     * For resources/<file> (png, jpg, gif, webp or svg): one solid square of that type, its colour
     * taken from the file's name so that neighbouring icons differ.
     */
    private fun placeholder(path: String): MockResponse? {
        val file = path.removePrefix("resources/").takeIf { it != path } ?: return null
        val type = file.substringAfterLast('.', "").lowercase()
        val color = Color.HSBtoRGB((file.hashCode() and 0xffff) / 65536f, 0.6f, 0.85f)
        val body = when (type) {
            "svg" -> String.format(SVG, color and 0xffffff).toByteArray()
            "webp" -> webp(SIZE, color)
            "png", "gif", "jpg", "jpeg" -> ByteArrayOutputStream().also {
                val image = BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB)
                image.setRGB(0, 0, SIZE, SIZE, IntArray(SIZE * SIZE) { color }, 0, SIZE)
                ImageIO.write(image, type, it)
            }.toByteArray()
            else -> return null
        }
        val mime = when (type) {
            "svg" -> "svg+xml"
            "jpg" -> "jpeg"
            else -> type
        }
        return MockResponse.Builder().setHeader("Content-Type", "image/$mime").body(Buffer().write(body)).build()
    }

    /**
     * A lossless WebP (VP8L) of one colour: each of its five prefix codes holds a single symbol, so
     * the pixels take no bits.
     */
    private fun webp(size: Int, argb: Int): ByteArray {
        val data = ByteArrayOutputStream().apply { write(0x2f) }
        var bits = 0L
        var count = 0
        fun put(value: Int, length: Int) {
            bits = bits or (value.toLong() shl count)
            count += length
            while (count >= 8) {
                data.write((bits and 0xff).toInt())
                bits = bits ushr 8
                count -= 8
            }
        }
        put(size - 1, 14)
        put(size - 1, 14)
        put(0, 4) // no alpha, version 0
        put(0, 3) // no transform, no colour cache, one group of prefix codes
        // green, red, blue, alpha, distance: a simple code of one 8-bit symbol each
        for (symbol in listOf(argb shr 8 and 0xff, argb shr 16 and 0xff, argb and 0xff, argb ushr 24, 0)) {
            put(1, 1)
            put(0, 1)
            put(1, 1)
            put(symbol, 8)
        }
        if (count > 0) data.write(bits.toInt())
        val vp8l = data.toByteArray()
        val pad = vp8l.size % 2
        return ByteBuffer.allocate(20 + vp8l.size + pad).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(12 + vp8l.size + pad).put("WEBP".toByteArray())
            .put("VP8L".toByteArray()).putInt(vp8l.size).put(vp8l).array()
    }

    private companion object {
        const val SIZE = 96
        const val SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"24\" height=\"24\" viewBox=\"0 0 24 24\"><rect width=\"24\" height=\"24\" fill=\"#%06X\"/></svg>"
    }
}

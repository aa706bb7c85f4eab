// Stand-in for the platform's REST API server: a local HTTP server that answers only what it is given.
package backend

import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.io.Closeable
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * An HTTP server on the loopback address. Each method and path answers with what put gave it (a
 * path with its query is looked up before the bare path). A PUT or POST to a path with no answer
 * is stored and answered with its own body, and a later GET of that path gets it back; anything
 * else is 404. A WebSocket upgrade is accepted: socket is then the server's end. Every request is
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
        } ?: return MockResponse.Builder().code(404).build()
        return MockResponse.Builder()
            .code(found.code)
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .body(found.body)
            .build()
    }
}

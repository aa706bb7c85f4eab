package com.session.core.api

import com.session.core.Events
import com.session.core.sendEvent
import com.session.core.utils.Language
import com.garraria.Logger
import com.garraria.updater.EMethod
import com.garraria.updater.ResponceData
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The HTTP layer of the API requests: one blocking call through OkHttp, its answer parsed into
 * the request's result class.
 */
object RequestUtil {
    private const val DEFAULT_TIMEOUT = 15000
    private val JSON = "application/json; charset=utf-8".toMediaType()
    private val OCTET = "application/octet-stream".toMediaType()

    /** Timeout in ms of each request, by the name passed to Load. */
    @JvmField
    val timeouts = HashMap<String, Int>()

    /** Body sizes (bytes) and durations (ms) of the answers since the last statistics upload. */
    @JvmField
    val reqSizeBtStat = ArrayList<Long>()
    @JvmField
    val reqTimeMsStat = ArrayList<Long>()

    /** The last request as a curl command, for error reports. */
    @Volatile
    @JvmStatic
    var lastCurl: String? = null
        private set

    private var clientInstance: OkHttpClient? = null

    /** Shared client; RequestSettingsHelper replaces it when the SSL setup changes. */
    @JvmStatic
    var client: OkHttpClient
        get() = clientInstance ?: RequestSettingsHelper.createActualOkHttpClient().build().also { clientInstance = it }
        set(value) {
            clientInstance = value
        }

    /** Body of a multipart request: File and ByteArray values go as file parts, the rest as text. */
    class MultipartMap : LinkedHashMap<String, Any?>()

    /** The parameters of one Load call, so that it can be sent again (e.g. after a captcha). */
    class DataSendRequest<D>(
        val name: String,
        val cls: Class<D>,
        val url: String,
        val method: EMethod,
        val container: Any?,
        val token: String?,
    )

    private fun createBody(container: Any?): RequestBody? = when (container) {
        null -> null
        is MultipartMap -> MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            for ((key, value) in container) {
                when (value) {
                    null -> {}
                    is File -> addFormDataPart(key, value.name, value.asRequestBody(OCTET))
                    is ByteArray -> addFormDataPart(key, key, value.toRequestBody(OCTET))
                    else -> addFormDataPart(key, value.toString())
                }
            }
        }.build()
        else -> container.toString().toRequestBody(JSON)
    }

    private fun curl(request: Request, body: Any?): String = buildString {
        append("curl -X ").append(request.method).append(" '").append(request.url).append("'")
        for ((name, value) in request.headers) append(" -H '").append(name).append(": ")
            .append(if (name.equals("Authorization", ignoreCase = true)) "Bearer ***" else value).append("'")
        if (body != null && body !is MultipartMap) append(" -d '").append(body.toString()).append("'")
    }

    /**
     * Sends the request and returns its answer as an instance of cls, whose code_raw is the HTTP
     * status (600 when no answer came).
     *
     * @param container the body: a JSON text or object, or a MultipartMap
     * @param checkMaintenance a 503 answer sends Events.eventHttp503 (the maintenance dialog)
     * @param wholeBody turns the answer's text into the text that is parsed
     * @param parser fills the result itself from its body; without it the JSON fills the fields
     *   of cls by name
     * @param token sent as the bearer authorization
     * @param withLanguage sends the app language as Accept-Language
     */
    @JvmStatic
    fun <T> Load(
        name: String,
        cls: Class<T>,
        url: String,
        method: EMethod,
        container: Any?,
        checkMaintenance: Boolean,
        wholeBody: ((String) -> String)?,
        parser: ((T) -> Unit)?,
        token: String?,
        withLanguage: Boolean
    ): T {
        val timeout = (timeouts[name] ?: DEFAULT_TIMEOUT).toLong()
        val start = System.currentTimeMillis()
        var code = 600
        var codeMessage: String? = null
        var text: String? = null
        var error: String? = null
        try {
            RequestUtilLimiter.tryLimit()
            val headers = Headers.Builder()
            if (token != null) headers.add("Authorization", "Bearer $token")
            if (withLanguage) headers.add("Accept-Language", Language.code())
            var body = createBody(container)
            val httpMethod = method.name.uppercase()
            // POST, PUT and PATCH must carry a body
            if (body == null && (httpMethod == "POST" || httpMethod == "PUT" || httpMethod == "PATCH"))
                body = "{}".toRequestBody(JSON)
            val request = Request.Builder()
                .url(url)
                .headers(headers.build())
                .method(httpMethod, body)
                .build()
            lastCurl = curl(request, container)
            val call = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build()
                .newCall(request)
            call.execute().use { response ->
                code = response.code
                codeMessage = response.message
                text = response.body.string()
            }
            synchronized(reqTimeMsStat) {
                reqSizeBtStat.add(text?.length?.toLong() ?: 0L)
                reqTimeMsStat.add(System.currentTimeMillis() - start)
            }
        } catch (e: Exception) {
            Logger.send("ErrorRequest", e, "$name $url")
            error = e.message
        }

        if (checkMaintenance && code == 503) sendEvent(Events.eventHttp503)

        val finalText = text?.let { wholeBody?.invoke(it) ?: it }
        val result: T = if (parser == null) {
            ResponceData.fromJson(cls, finalText)
        } else {
            ResponceData.fromJson(cls, null)
        }
        (result as? ResponceData)?.let {
            it.code_raw = code
            it.codeMessage = codeMessage
            it.body = finalText
            if (error != null) it.error = error
        }
        parser?.invoke(result)
        return result
    }
}

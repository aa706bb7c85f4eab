package com.session.core.extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.session.core.BaseApp
import com.garraria.AppResources
import com.garraria.ToastHelper
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.DateFormat
import java.util.Date
import java.util.StringTokenizer

/**
 * The translated string for [key]; the key itself when there is no translation.
 */
fun getStr(key: String): String = AppResources.getStr(key)

@JvmName("getStrOf")
fun String.getStr(): String = getStr(this)

/**
 * A string resource of the app.
 */
fun getStr(id: Int): String = BaseApp.current.getString(id)

@get:JvmName("strOf")
val String.str: String
    get() = getStr(this)

/**
 * A string resource of the app, by id.
 */
@get:JvmName("strOfId")
val Int.str: String
    get() = getStr(this)

/**
 * Null for an empty string.
 */
fun String.notEmpty(): String? = ifEmpty { null }

/**
 * The tokens between [delimiter]s; empty tokens are skipped.
 */
fun String.splitTokenizer(delimiter: Char): List<String> {
    val tokenizer = StringTokenizer(this, delimiter.toString())
    val result = ArrayList<String>()
    while (tokenizer.hasMoreTokens()) result.add(tokenizer.nextToken())
    return result
}

/**
 * URL-decoded (UTF-8).
 */
val String.decoded: String
    get() = URLDecoder.decode(this, "UTF-8")

/**
 * URL-encoded (UTF-8).
 */
fun String.getEncoded(): String = URLEncoder.encode(this, "UTF-8")

/**
 * At most [max] characters.
 */
fun String.withMaxLength(max: Int): String = if (length > max) substring(0, max) else this

private val imageExtensions = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif", "svg")
private val videoExtensions = setOf("mp4", "m4v", "mov", "webm", "mkv", "3gp", "avi", "m3u8")

/**
 * The lower-case extension of the url's path, without query or fragment.
 */
private fun String.urlExtension(): String {
    val path = substringBefore('#').substringBefore('?')
    val name = path.substringAfterLast('/')
    return if (name.contains('.')) name.substringAfterLast('.').lowercase() else ""
}

fun String.isImageUrl(): Boolean = urlExtension() in imageExtensions

fun String.isVideoUrl(): Boolean = urlExtension() in videoExtensions

/**
 * The value at [index] as a string, or null when it is missing or JSON null.
 */
fun JSONArray.getStringOrNull(index: Int): String? =
    if (isNull(index)) null else opt(index)?.toString()

fun JSONObject.getStringOrNull(name: String): String? =
    if (isNull(name)) null else opt(name)?.toString()

/**
 * The formatted date, or null when the format fails.
 */
fun DateFormat.formatOrNull(date: Date): String? = try {
    format(date)
} catch (e: Exception) {
    null
}

/**
 * Puts the text on the clipboard; with [showToast] the copied text is shown in a toast.
 */
fun copyToClipboard(text: CharSequence?, showToast: Boolean) {
    if (text == null) return
    val clipboard = BaseApp.current.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    if (showToast) ToastHelper.show(text.toString())
}

fun String.copyToClipboard(showToast: Boolean) = copyToClipboard(this as CharSequence, showToast)

fun toast(text: CharSequence) {
    ToastHelper.show(text.toString())
}

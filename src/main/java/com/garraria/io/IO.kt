package com.garraria.io

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.garraria.AppContext
import com.garraria.DeviceInfo
import com.garraria.Logger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * Files in the app's store (its external files folder, or the internal one when there is none),
 * bitmaps to and from files and bytes, and plain downloads. Relative URLs are made absolute by
 * UrlReplacer, which the app installs.
 */
object IO {
    /** Turns an app URL into the one to fetch; unset, URLs are used as they are. */
    @JvmStatic
    var UrlReplacer: ((String) -> String)? = null

    @JvmStatic
    fun replaceUrl(url: String): String = UrlReplacer?.invoke(url) ?: url

    private val store: File
        get() {
            val context = AppContext.get()
            return context.getExternalFilesDir(null) ?: context.filesDir
        }

    /** The folder of that name in the store, made if missing. */
    @JvmStatic
    fun FileFromStore(folder: String): File = File(store, folder).apply { if (!exists()) mkdirs() }

    /** A file in a folder of the store; the folder is made if missing. */
    @JvmStatic
    fun FileFromStoreAndName(folder: String, name: String): File = File(FileFromStore(folder), name)

    /** The path in that store folder where the download of url is kept, named by the URL's MD5. */
    @JvmStatic
    fun FileNameFromUrl(folder: String, url: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray())
        val name = digest.joinToString("") { "%02x".format(it) }
        return FileFromStoreAndName(folder, name).path
    }

    /** Downloads url into file; the file, or null when the download failed. */
    @JvmStatic
    fun FileFromUrl(file: File, url: String): File? = try {
        open(url) { input ->
            file.parentFile?.mkdirs()
            val tmp = File(file.path + ".part")
            FileOutputStream(tmp).use { input.copyTo(it) }
            if (!tmp.renameTo(file)) {
                tmp.copyTo(file, overwrite = true)
                tmp.delete()
            }
            file
        }
    } catch (t: Throwable) {
        Logger.send("ErrorDownload", t, url)
        null
    }

    @JvmStatic
    fun StringFromUrl(url: String): String? = try {
        open(url) { it.bufferedReader().readText() }
    } catch (t: Throwable) {
        Logger.send("ErrorDownload", t, url)
        null
    }

    @JvmStatic
    fun BitmapFromUrl(url: String): Bitmap? = try {
        open(url) { BitmapFactory.decodeStream(it) }
    } catch (t: Throwable) {
        Logger.send("ErrorDownload", t, url)
        null
    }

    @JvmStatic
    fun BitmapFromFile(file: File): Bitmap? =
        if (file.exists()) BitmapFactory.decodeFile(file.path) else null

    @JvmStatic
    fun BitmapToJPGFile(file: File, bitmap: Bitmap) = toFile(file, bitmap, Bitmap.CompressFormat.JPEG)

    @JvmStatic
    fun BitmapToPNGFile(file: File, bitmap: Bitmap) = toFile(file, bitmap, Bitmap.CompressFormat.PNG)

    @JvmStatic
    fun BytesJPEGFromBitmap(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
        return out.toByteArray()
    }

    /** The JPEG of the bitmap as Base64 text, or null without a bitmap. */
    @JvmStatic
    fun BitmapToJPGString(bitmap: Bitmap?): String? =
        bitmap?.let { Base64.encodeToString(BytesJPEGFromBitmap(it), Base64.NO_WRAP) }

    private const val JPEG_QUALITY = 90

    private fun toFile(file: File, bitmap: Bitmap, format: Bitmap.CompressFormat): Boolean {
        file.parentFile?.mkdirs()
        return FileOutputStream(file).use { bitmap.compress(format, if (format == Bitmap.CompressFormat.PNG) 100 else JPEG_QUALITY, it) }
    }

    private fun <R> open(url: String, read: (InputStream) -> R): R {
        val connection = URL(replaceUrl(url)).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = DeviceInfo.getConnectTimeout()
            connection.readTimeout = DeviceInfo.getReadTimeout()
            connection.setRequestProperty("User-Agent", DeviceInfo.getUserAgent())
            val code = connection.responseCode
            if (code !in 200..299) throw java.io.IOException("HTTP $code for $url")
            return connection.inputStream.use(read)
        } finally {
            connection.disconnect()
        }
    }
}

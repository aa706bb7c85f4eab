package com.garraria

import android.os.StatFs
import android.util.Log

/**
 * App log. Every entry goes to logcat and to the log history; entries the app decides to send
 * (isNeedSend, or IsSendAlways when no rule is set) go to sendOperation with the member id.
 * Entries are (table, text, segment): the table names the kind of entry ("ErrorUrl"), the
 * segment is optional extra detail.
 */
object Logger {
    /** Sends every entry, whatever isNeedSend says. */
    @JvmField
    var IsSendAlways = false

    /** Decides per entry (segment, table, text) whether it is sent. */
    @JvmStatic
    var isNeedSend: ((segment: String?, table: String, text: String) -> Boolean)? = null

    @JvmStatic
    var getMemberId: (() -> Any?)? = null

    /** Sends one entry (table, text, segment, member id) to the log store. */
    @JvmStatic
    var sendOperation: ((table: String, text: String, segment: String?, memberId: Any?) -> Unit)? = null

    /** Keeps one entry (table, segment, text) in the app's recent-log history. */
    @JvmStatic
    var sendToLogHistory: ((table: String, segment: String, text: String) -> Unit)? = null

    @JvmStatic
    fun send(e: Throwable) = send("Error", e, null)

    @JvmStatic
    @JvmOverloads
    fun send(table: String, e: Throwable, segment: String? = null) =
        send(table, Log.getStackTraceString(e).ifEmpty { e.toString() }, segment)

    @JvmStatic
    fun send(table: String, text: String, segment: String?) {
        try {
            if (table.startsWith("Error")) Log.e(table, if (segment != null) "$segment $text" else text)
            else Log.d(table, if (segment != null) "$segment $text" else text)

            sendToLogHistory?.invoke(table, segment ?: "", text)

            val need = isNeedSend?.invoke(segment, table, text) ?: IsSendAlways
            if (need || IsSendAlways) {
                sendOperation?.invoke(table, text, segment, getMemberId?.invoke())
            }
        } catch (t: Throwable) {
            // Logging must never break the caller.
            Log.e("Logger", "log failed", t)
        }
    }

    /** Free space of the app's data folder in megabytes, or -1 when it can't be read. */
    @JvmStatic
    fun getFreeSpaceMb(): Long = try {
        StatFs(AppContext.get().filesDir.path).availableBytes / (1024 * 1024)
    } catch (t: Throwable) {
        -1
    }
}

package com.garraria

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale

/** The latest navigation and lifecycle steps, kept in memory for crash and error reports. */
object HistoryHelper {
    private const val MAX = 100
    private val entries = LinkedList<String>()
    private val format = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH)

    @JvmStatic
    fun add(step: String) {
        synchronized(entries) {
            entries.add("${format.format(Date())} $step")
            while (entries.size > MAX) entries.removeFirst()
        }
    }

    /** The steps oldest first, one a line. */
    @JvmStatic
    fun toHistoryString(): String = synchronized(entries) { entries.joinToString("\n") }

    @JvmStatic
    fun clear() = synchronized(entries) { entries.clear() }
}

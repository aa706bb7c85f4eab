/*
 * Holds the app's shared date formatters and the helpers built on them. Time and Year_Month_Day
 * use Locale.US, so their text does not follow the user's language; the others use the default
 * locale for month names. dateToString makes a new formatter on each call, while the rest reuse
 * the shared instances.
 */
package com.session.core.utils

import com.session.core.extensions.getStr
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date formats of the app (for the main thread).
 */
object DateFormats {
    /** Server and log time. */
    @JvmField val Time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    @JvmField val Year_Month_Day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    @JvmField val HourMinute = SimpleDateFormat("HH:mm", Locale.getDefault())
    @JvmField val DayMonth = SimpleDateFormat("d MMMM", Locale.getDefault())
    @JvmField val DayMonthYearTime = SimpleDateFormat("d MMMM yyyy, HH:mm", Locale.getDefault())
    private val DayMonthYear = SimpleDateFormat("d MMMM yyyy", Locale.getDefault())
    private val DateTime = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())

    @JvmStatic
    fun dateToString(date: Date?, pattern: String): String =
        if (date == null) "" else SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    @JvmStatic
    fun getDateTimeStr(date: Date?): String = if (date == null) "" else DateTime.format(date)

    @JvmStatic
    fun formatTime(date: Date): String = Time.format(date)

    /** "today, 14:05", "yesterday, 14:05", "3 March, 14:05" this year, "3 March 2020" before. */
    @JvmStatic
    fun getRelativeDate(date: Date): String {
        val now = Calendar.getInstance()
        val then = Calendar.getInstance().apply { time = date }
        // 31 December seen on 1 January fails the year check and gets the full date without a
        // time.
        val sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
        // Both days are counted in the default time zone: 5 March minus 4 March gives 1, which is
        // shown as "yesterday".
        val dayDiff = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR)
        return when {
            sameYear && dayDiff == 0 -> "${getStr("today")}, ${HourMinute.format(date)}"
            sameYear && dayDiff == 1 -> "${getStr("yesterday")}, ${HourMinute.format(date)}"
            // A later day of this year gives a negative difference and also lands here.
            sameYear -> "${DayMonth.format(date)}, ${HourMinute.format(date)}"
            else -> DayMonthYear.format(date)
        }
    }
}

/*
 * Gives the current wall-clock time from System.currentTimeMillis as a Date or in milliseconds,
 * plus fixed spans; now and nowLong read the clock again on each access.
 */
package com.garraria

import java.util.Date

/** The current time and common spans in milliseconds. */
object TimeUtils {
    const val fiveMinutesInMilliseconds: Long = 5 * 60 * 1000L
    const val dayInMilliseconds: Long = 24 * 60 * 60 * 1000L
    const val weekInMilliseconds: Long = 7 * dayInMilliseconds

    @JvmStatic
    fun getNow(): Date = Date(getNowLong())

    @JvmStatic
    fun getNowLong(): Long = System.currentTimeMillis()

    val now: Date
        @JvmName("now") get() = getNow()

    val nowLong: Long
        @JvmName("nowLong") get() = getNowLong()
}

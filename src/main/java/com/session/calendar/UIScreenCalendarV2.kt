/*
 * Shows one day's calendar items grouped by hour. The screen holds a single day value. setDay
 * turns it into two identical date args and sends them with RequestCalendar. The list's custom
 * function then builds the rows from each plug-in's getData for those dates. moveDay shifts the
 * day and reloads, and the title and toolbar arrows work from the same day.
 */
package com.session.calendar

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.Keep
import com.session.core.extensions.Args
import com.session.core.interfaces.ICalendarPlugin
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenHasRequestRecycle
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.DateFormats
import com.garraria.modules.Helpers
import java.util.Calendar
import java.util.Date

/**
 * The calendar of one day ("/calendar", today at first): a row for each hour with the items the
 * calendar plug-ins have at that hour (items without a time come first), and the plug-ins' icons.
 * The arrows move to the previous or the next day.
 */
@Keep
@SuppressLint("ViewConstructor")
class UIScreenCalendarV2(context: Context) : BaseScreen(context), IScreenHasRequestRecycle {

    /**
     * The plug-ins are looked up once, and both the rows and the icons use this same list.
     */
    private val plugins: List<ICalendarPlugin> = Helpers.plugins(ICalendarPlugin::class.java)

    /**
     * The day is truncated to midnight, so adding whole days later keeps it at the start of each
     * day.
     */
    private val day: Calendar = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    override val listView: UISessionRequestRecycle = getUIRecycle()

    init {
        // args are the two strings from setDay; passing the same date twice limits the range to
        // one day.
        listView.setCustomGetListFunction { _, args -> createList(args[0] as String, args[1] as String) }
        setDay()
    }

    /**
     * The formatter is shared, so it is used under its own lock.
     */
    private fun dayText(): String = synchronized(DateFormats.Year_Month_Day) { DateFormats.Year_Month_Day.format(day.time) }

    private fun setDay() {
        val date = dayText()
        listView.setData(RequestCalendar, *Args(date, date))
        searchNavShell()?.setupTitle()
    }

    /**
     * Calendar.add rolls over months and years: from January 31, moving by 1 gives February 1.
     */
    private fun moveDay(days: Int) {
        day.add(Calendar.DAY_OF_MONTH, days)
        setDay()
    }

    private fun createList(date1: String, date2: String): List<DataItemCalendar> {
        val untimed = DataItemCalendar(null)
        val hours = (0 until 24).map { DataItemCalendar(it) }
        // Each item goes under the hour of its start time, or its end time when it has no start,
        // and otherwise into the untimed row. An item starting at 14:30 lands in hours[14].
        plugins.forEach { plugin ->
            plugin.getData(date1, date2)?.forEach { item ->
                val time = item.post.calendar_date_from ?: item.post.calendar_date_to
                (time?.let { hours[hourOf(it)] } ?: untimed).posts.add(item)
            }
        }
        // The untimed row appears only when it holds items, so the list has either 24 or 25 rows.
        return if (untimed.posts.isEmpty()) hours else listOf(untimed) + hours
    }

    /**
     * The hour is read in the device's default time zone and is always 0 to 23, a valid index into
     * hours.
     */
    private fun hourOf(date: Date): Int = Calendar.getInstance().apply { time = date }.get(Calendar.HOUR_OF_DAY)

    override fun getTitle(): CharSequence = synchronized(DateFormats.DayMonth) { DateFormats.DayMonth.format(day.time) }

    override fun getInAppUrl(): String = "/calendar"

    /**
     * The arrows come first, then each plug-in's icons; a plug-in returning null adds nothing.
     */
    override fun getIcons(): ArrayList<DataShellIcon> = ArrayList<DataShellIcon>().apply {
        add(DataShellIcon("ic_arrow_line_left_green") { moveDay(-1) })
        add(DataShellIcon("ic_arrow_line_right_black") { moveDay(1) })
        plugins.forEach { plugin -> plugin.getIcons(this@UIScreenCalendarV2)?.let { addAll(it) } }
    }
}

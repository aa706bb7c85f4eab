package com.session.calendar

import com.session.AppHarness
import com.session.core.utils.DateFormats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    @get:Rule
    val app = AppHarness()

    @Test
    fun postsOfTodayByHour() {
        val today = DateFormats.Year_Month_Day.format(Date())
        app.backend.put("posts/calendar", """{"posts": [{"id": 3, "title": "Meeting", "calendar_date_from": "$today 10:30:00"}]}""")
        app.start(token = "t")
        app.open("/calendar")
        assertTrue(app.sent("GET", "posts/calendar")!!.target.endsWith("date_from=$today&date_to=$today"))
        val rows = (app.screen as UIScreenCalendarV2).listView.adapter.filterIsInstance<DataItemCalendar>()
        assertEquals(24, rows.size)
        assertEquals(listOf("Meeting"), rows.first { it.hour == 10 }.posts.map { it.post.title })
    }
}

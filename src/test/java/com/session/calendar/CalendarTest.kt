package com.session.calendar

import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker
import com.session.AppHarness
import com.session.core.dialog.AbstractDialogView
import com.session.core.ui.UIButtonIcon
import com.session.core.utils.DateFormats
import com.session.core.utils.ViewHelper
import org.json.JSONObject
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
        // Today in year-month-day form, the same form the request's date_from and date_to take, so
        // the post at 10:30 falls on today.
        val today = DateFormats.Year_Month_Day.format(Date())
        app.backend.put("posts/calendar", """{"posts": [{"id": 3, "title": "Meeting", "calendar_date_from": "$today 10:30:00"}]}""")
        app.start(token = "t")
        app.open("/calendar")
        assertTrue(app.sent("GET", "posts/calendar")!!.target.endsWith("date_from=$today&date_to=$today"))
        val rows = (app.screen as UIScreenCalendarV2).listView.adapter.filterIsInstance<DataItemCalendar>()
        // One row for each hour of the day, 0 to 23, with or without posts.
        assertEquals(24, rows.size)
        assertEquals(listOf("Meeting"), rows.first { it.hour == 10 }.posts.map { it.post.title })
    }

    @Test
    fun postCreatedFromTheCalendarHasItsStartDayAndTime() {
        app.backend.put("POST", "posts", """{"id": 10}""")
        // an editor of the company may write posts
        app.signIn(AppHarness.USER.replace("\"id\": 12,", "\"id\": 12, \"business_company_role\": 3,"))
        app.start()
        app.open("/calendar")
        // The create-post button is found by its icon; single fails if none or more than one
        // match.
        ViewHelper.SearchChildren(UIButtonIcon::class.java, app.shell).single { it.data?.icon == "ic_create_post_svg" }.performClick()
        app.idle()
        app.type("Meeting", app.fields().indexOfFirst { it.hint == "ui_posts_post_title_hint" })
        (app.fields().first { it.hint == "ui_posts_spinner_date_from_hint" }.parent as View).performClick()
        app.idle(200)
        // DatePicker months count from zero, so 4 is May, and the post is expected on 2026-05-01.
        ViewHelper.SearchChild(DatePicker::class.java, AbstractDialogView.Dialog.AllWindows.last())!!.updateDate(2026, 4, 1)
        app.click("OK")
        // The hour is on the 24-hour clock, giving 14:30.
        ViewHelper.SearchChild(TimePicker::class.java, AbstractDialogView.Dialog.AllWindows.last())!!.apply { hour = 14; minute = 30 }
        app.click("OK")
        app.click("publish")
        // the day and the time picked (the seconds are the moment's)
        assertTrue(JSONObject(app.sent("POST", "posts")!!.body!!.utf8()).getString("calendar_date_from").startsWith("2026-05-01 14:30:"))
    }
}

/*
 * List item for one hour slot, drawn by UIItemCalendar and holding calendar plugin entries. getId
 * hashes the hour with whether posts is empty, and getModifyId hashes the posts' post values.
 */
package com.session.calendar

import com.session.core.interfaces.DataItemCalendarPlugin
import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.ItemView(view = UIItemCalendar::class)
class DataItemCalendar(
    val hour: Int?
) : IListRequest.ListItem {
    val posts = ArrayList<DataItemCalendarPlugin>()
    override fun getId(): Int {
        return FormHashCalculator.Get("UIPageCalendar.DataItemCalendar", hour, posts.isEmpty())
    }

    override fun getModifyId(): Int {
        return FormHashCalculator.Get(posts.map { it.post })
    }
}

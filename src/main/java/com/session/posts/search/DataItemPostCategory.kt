/*
 * A single post category row, registered with UIItemPostCategory. Its id is built from the integer
 * read from data under "id", so each category gets its own key, and selection plus data form the
 * modify id.
 */
package com.session.posts.search

import com.garraria.FormHashCalculator
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemPostCategory(
    var selection: Int?,
    var data: DataResultDynamic
): IListRequest.ListItem {
    companion object {
        init {
            ListVisualizer.Register(DataItemPostCategory::class.java) { UIItemPostCategory(it) }
        }
    }

    override fun getId() = FormHashCalculator.Get("DataItemPostCategory", data.getInteger(null, "id"))
    override fun getModifyId() = FormHashCalculator.Get(selection, data)
}

/*
 * A single list row for picking a category, whose view UIItemChooseCategory is registered when the
 * class is first initialized. Its id is a constant, while the selected id and the category data
 * form the modify id.
 */
package com.session.posts.search

import com.garraria.FormHashCalculator
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemChooseCategory(
    val selectedId: Int?,
    val categories: DataResultDynamic
): IListRequest.ListItem {
    companion object {
        init {
            ListVisualizer.Register(DataItemChooseCategory::class.java) { UIItemChooseCategory(it) }
        }
    }

    override fun getId() = FormHashCalculator.Get("DataItemChooseCategory")
    override fun getModifyId() = FormHashCalculator.Get(selectedId, categories)
}

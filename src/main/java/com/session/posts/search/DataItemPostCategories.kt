/*
 * A header row listing post categories, shown by UIItemPostCategories once the companion registers
 * it. isHeader is fixed to true for HeaderAware consumers. The companion also exposes the action
 * name used for selecting a category id. The id is a constant, while selection and data drive the
 * modify id.
 */
package com.session.posts.search

import com.garraria.FormHashCalculator
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemPostCategories(
    var selection: Int?,
    var data: DataResultDynamic?
): IListRequest.ListItem, IListRequest.HeaderAware {
    override val isHeader = true

    companion object {
        fun getActionSelectCategoryId() = ActionSelectCategoryId
        private val ActionSelectCategoryId = "UIItemPostCategories_ActionSelectCategoryId"
        init {
            ListVisualizer.Register(DataItemPostCategories::class.java) { UIItemPostCategories(it) }
        }
    }

    override fun getId() = FormHashCalculator.Get("DataItemPostCategories")
    override fun getModifyId() = FormHashCalculator.Get(selection, data)
}

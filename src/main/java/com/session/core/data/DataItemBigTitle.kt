package com.session.core.data

import com.session.core.ui.UIItemBigTitle
import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * A section title row (its view is UIItemBigTitle); color is the row's background colour.
 */
@ListVisualizer.ItemView(view = UIItemBigTitle::class)
class DataItemBigTitle(val text: CharSequence, val color: Int) : IListRequest.ListItem {
    override fun getId(): Int = FormHashCalculator.Get("DataItemBigTitle", text.toString())

    override fun getModifyId(): Int = FormHashCalculator.Get(text.toString(), color)
}

package com.session.core.data

import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest

/**
 * A section title row (its view is UIItemBigTitle); color is the row's background colour.
 */
class DataItemBigTitle(val text: CharSequence, val color: Int) : IListRequest.ListItem {
    override fun getId(): Int = FormHashCalculator.Get("DataItemBigTitle", text.toString())

    override fun getModifyId(): Int = FormHashCalculator.Get(text.toString(), color)
}

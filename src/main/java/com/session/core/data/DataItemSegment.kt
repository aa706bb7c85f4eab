package com.session.core.data

import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest

/**
 * A row of segments (tabs) to pick from (its view is UIItemSegment); the first one starts
 * selected. With multiSelect each segment is toggled on its own.
 */
class DataItemSegment @JvmOverloads constructor(
    val items: Array<String>,
    val multiSelect: Boolean = false,
    val onSelect: ISelectSegment? = null,
) : IListRequest.ListItem {
    var isAccentColors = false
    var checked: BooleanArray = BooleanArray(items.size) { it == 0 }

    override fun getId(): Int = FormHashCalculator.Get("DataItemSegment", *items)

    override fun getModifyId(): Int = FormHashCalculator.Get(checked.joinToString(), isAccentColors)
}

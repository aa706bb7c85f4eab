package com.session.core.data

import com.session.core.ui.UIItemCheck
import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * A row with a check box (its view is UIItemCheck). Rows sharing a group behave as radio buttons:
 * checking one unchecks the others.
 */
@ListVisualizer.ItemView(UIItemCheck::class)
class DataItemCheck @JvmOverloads constructor(
    private val itemId: Int,
    val text: CharSequence,
    value: Boolean,
    val group: ArrayList<DataItemCheck>? = null,
) : IListRequest.ListItem {
    /** Any object the screen keeps with the row. */
    var tag: Any? = null

    var value: Boolean = value
        set(checked) {
            field = checked
            if (checked) group?.forEach { if (it !== this && it.value) it.value = false }
        }

    val id: Int
        @JvmName("id") get() = itemId

    override fun getId(): Int = itemId

    override fun getModifyId(): Int = FormHashCalculator.Get(text.toString(), value)
}

/*
 * Describes a header list row with an optional title, message and click listener, and registers
 * UIItemNoDataTextBadge with ListVisualizer as its view when the companion object initialises.
 */
package com.session.core_ui.items

import android.view.View

import com.garraria.Dimens
import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemNoDataTextBadge(
    val title: String?,
    val message: String?,
    val topOffset: Int = Dimens.d32,
    val listener: View.OnClickListener?
): IListRequest.DataItem, IListRequest.HeaderItem {

    override fun getModifyId(): Int {
        return FormHashCalculator.Get(title, message, listener, topOffset)
    }

    /**
     * Fixed value, so every instance reports the same id.
     */
    override fun getId(): Int {
        return -378097362
    }

    override fun isHeader() = true

    companion object {
        init {
            ListVisualizer.Register(DataItemNoDataTextBadge::class.java) { UIItemNoDataTextBadge(it) }
        }
    }
}

/*
 * A list item for one receipt status. The id is derived from the status, and the modify id from
 * the name and the selection flag, so toggling selected changes it.
 */
package com.session.moderate_receipt.posts

import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

class DataItemTypeModerateReceipts(
    val status: Int,
    val name: String,
    val counterKey: String?,
    var selected: Boolean = false
): IListRequest.ListItem {

    companion object {
        /**
         * Registers UIItemTypeModerateReceipts as this class's view when the companion object
         * initialises.
         */
        init {
            ListVisualizer.Register(DataItemTypeModerateReceipts::class.java) { UIItemTypeModerateReceipts(it) }
        }
    }

    override fun getId() = FormHashCalculator.Get("DataItemTypeModerateReceipts", status)
    override fun getModifyId() = FormHashCalculator.Get(name, selected)
}

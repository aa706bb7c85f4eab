/*
 * List item for a rating-history group's "more" entry; id hashes a tag with typeSumId, while
 * modifyId changes only when isLastItem changes.
 */
package com.session.rating_sessia.ui

import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.ItemView(view = UIItemRatingHistoryMore::class)
class DataItemRatingHistoryMore(val typeSumId: Int, val isLastItem: Boolean) : IListRequest.IdentifiableItem {
    override val id: Int
        get() = FormHashCalculator.Get("DataItemRatingHistoryMore", typeSumId)

    override val modifyId: Int
        get() = isLastItem.hashCode()
}

/*
 * Delimiter item in the top list; id hashes a tag with index so several delimiters stay distinct,
 * and modifyId is constant because it carries no content.
 */
package com.session.rating_sessia.ui

import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.ItemView(view = UIItemRatingTopDelimiter::class)
class DataItemRatingTopDelimiter(private val index: Int) : IListRequest.IdentifiableItem {
    override val id: Int
        get() = FormHashCalculator.Get("DataItemRatingTop", index)

    override val modifyId: Int
        get() = 0
}

/*
 * List item pairing rank data with the user's rating entry; id hashes a tag with that entry's "id"
 * integer, and modifyId hashes both objects, so a change in either counts as a modification.
 */
package com.session.rating_sessia.ui

import com.garraria.FormHashCalculator
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.ItemView(view = UIItemRatingRanks::class)
class DataItemRatingRanks(val ranks: DataResultDynamic, val userRating: DataResultDynamic.DataItemDynamic) : IListRequest.IdentifiableItem {
    override val id: Int
        get() = FormHashCalculator.Get("DataItemRatingRanks", userRating.getInteger(null, "id"))

    override val modifyId: Int
        get() = FormHashCalculator.Get(ranks, userRating)
}

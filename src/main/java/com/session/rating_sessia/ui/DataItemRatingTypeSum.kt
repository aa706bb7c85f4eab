/*
 * Wraps a rating entry with its history state for UIItemRatingTypeSum. id hashes a tag with the
 * entry id, so it differs from other items built on the same entry. modifyId and toString delegate
 * to the entry, so a change in state alone leaves modifyId unchanged.
 */
package com.session.rating_sessia.ui

import com.session.core.interfaces.IRatingSessiaHelper
import com.garraria.FormHashCalculator
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.ItemView(view = UIItemRatingTypeSum::class)
class DataItemRatingTypeSum(val data: DataResultDynamic.DataItemDynamic, val state: IRatingSessiaHelper.DataRatingHistoryState)
    : IListRequest.IdentifiableItem {

    override val id: Int
        get() = FormHashCalculator.Get("DataItemRatingTypeSum", data.id)

    override val modifyId: Int
        get() = data.modifyId

    override fun toString(): String {
        return data.toString()
    }
}

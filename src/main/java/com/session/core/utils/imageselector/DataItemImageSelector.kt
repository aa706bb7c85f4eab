/*
 * Holds one cell of the image selector grid: a picked file or an uploaded url, plus the ids used
 * to tell cells apart and detect changes.
 */
package com.session.core.utils.imageselector

import com.session.core.utils.PickFileUtils
import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.ItemView(view = UIItemImageSelector::class)
class DataItemImageSelector(
    var data: PickFileUtils.DataPickFile?,
    var cellAspect: Double
) : IListRequest.IItem {
    var url: String? = null
    var itemId: Int? = null
    override fun getId(): Int {
        // The identity comes from the file path and url, so two cells with neither share an id.
        return FormHashCalculator.Get("DataItemImageSelector", data?.path, url)
    }

    override fun getModifyId(): Int {
        return FormHashCalculator.Get(data, cellAspect, url, itemId)
    }

    /**
     * Checks only the picked file, so an item holding just a url still counts as empty here.
     */
    fun isEmpty() = data == null
}

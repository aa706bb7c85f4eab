/*
 * A list header item carrying the posts that an approve-all row acts on, tied to UIItemApproveAll.
 * Its id is a fixed string and getModifyId always returns 0, whatever posts it holds.
 */
package com.session.moderate_receipt.posts

import com.session.core.data.DataPost
import com.garraria.EventsUtils
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.ItemView(UIItemApproveAll::class)
class DataItemApproveAll(val posts: ArrayList<DataPost>): IListRequest.ListItem, IListRequest.HeaderItem {
    override fun getId() = EventsUtils.Id("SubtypeDataItemApproveAll")

    override fun getModifyId() = 0

    override fun isHeader() = true
}

package com.session.profile.ui.info

import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * A contact row of the profile info: an icon (resource name), a small title above the value, and
 * what a tap does (nothing without a listener). The first and last rows of a block round its
 * top and bottom corners.
 */
@ListVisualizer.ItemView(view = UIItemUserInfoV2::class)
class DataItemUserInfoV2(
    private val id: Int,
    val icon: String,
    val title: String,
    val value: String,
    val listener: (() -> Unit)? = null
) : IListRequest.ListItem {
    var isFirstItem = false
        private set
    var isLastItem = false
        private set

    fun setFirstItem(first: Boolean) {
        isFirstItem = first
    }

    fun setLastItem(last: Boolean) {
        isLastItem = last
    }

    override fun getId(): Int = FormHashCalculator.Get("DataItemUserInfoV2", id)

    override fun getModifyId(): Int = FormHashCalculator.Get(icon, title, value, isFirstItem, isLastItem)
}

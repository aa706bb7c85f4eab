package com.session.profile.ui.info

import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * An option row of the profile info that opens an in-app url.
 */
@ListVisualizer.ItemView(view = UIItemUserInfoLink::class)
class DataItemUserInfoLink(val title: String, val url: String) : IListRequest.ListItem {
    override fun getId(): Int = FormHashCalculator.Get("DataItemUserInfoLink", url)

    override fun getModifyId(): Int = FormHashCalculator.Get(title, url)
}

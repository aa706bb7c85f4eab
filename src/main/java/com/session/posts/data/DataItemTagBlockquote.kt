/*
 * Data for a blockquote tag, drawn by UIItemTagBlockquote. The text sets its id, so a change of
 * color alone changes only the modify id.
 */
package com.session.posts.data

import com.session.posts.ui.UIItemTagBlockquote
import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.ItemView(view = UIItemTagBlockquote::class)
class DataItemTagBlockquote: IListRequest.ListItem {
    var text: CharSequence? = null
    var color: Int? = null
    override fun getId() = FormHashCalculator.Get(this::class.java, text)
    override fun getModifyId() = FormHashCalculator.Get(color)
}

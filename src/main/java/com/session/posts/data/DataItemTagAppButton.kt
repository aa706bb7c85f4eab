/*
 * Data for a post's button tag, drawn by UIItemTagPostButton. Its id is hashed from the class and
 * name, while value, price and label go into the modify id.
 */
package com.session.posts.data

import com.session.posts.ui.UIItemTagPostButton
import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.ItemView(view = UIItemTagPostButton::class)
class DataItemTagAppButton: IListRequest.ListItem {
    var label: String? = null
    var name: String? = null
    var price: String? = null
    var value: String? = null

    override fun getId() = FormHashCalculator.Get(this::class.java, name)
    override fun getModifyId() = FormHashCalculator.Get(value, price, label)

}

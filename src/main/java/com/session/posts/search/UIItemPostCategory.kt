/*
 * Binds one category entry into the demo text view of BaseViewItem. The title gets a check mark
 * prefix when its id equals data.selection. A category without an id is still shown but ignores
 * taps.
 */
package com.session.posts.search

import android.content.Context
import com.session.core.extensions.performAction
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.updater.BaseViewItem
import com.garraria.updater.string

/**
 * A category of posts in a list, marked when selected; a tap sends its id under
 * DataItemPostCategories.getActionSelectCategoryId().
 */
class UIItemPostCategory(context: Context) : BaseViewItem<DataItemPostCategory>(context) {

    init {
        setPadding(0, Dimens.d6, 0, Dimens.d6)
    }

    override fun setData(data: DataItemPostCategory) {
        val id = data.data.getInteger(null, "id")
        getTextViewDemo().apply {
            Paints.SetText(this, "OpenSans-Regular.ttf", 16, 0xFF000000.toInt())
            // Example: id 4 with selection 4 and title "Sports" gives "✓ Sports". A null id never
            // counts as selected, even when selection is also null.
            text = (if (id != null && id == data.selection) "✓ " else "") + (data.data.string("title") ?: "")
        }
        setOnClickListener { id?.let { performAction(DataItemPostCategories.getActionSelectCategoryId(), it, data.data) } }
    }
}

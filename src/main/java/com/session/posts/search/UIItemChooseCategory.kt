/*
 * Shows the selected post category and lets the user pick another. setData reads the "items" of
 * data.categories and finds the one whose id equals selectedId. A tap opens a selector, and the
 * chosen category is sent as an action with its id and object.
 */
package com.session.posts.search

import android.content.Context
import com.session.core.extensions.getStr
import com.session.core.extensions.performAction
import com.session.core.extensions.showSelector
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.updater.BaseViewItem
import com.garraria.updater.int
import com.garraria.updater.list
import com.garraria.updater.string

/**
 * The choice of a category of posts: the selected one's title; a tap lists the categories and
 * sends the one picked under DataItemPostCategories.getActionSelectCategoryId().
 */
class UIItemChooseCategory(context: Context) : BaseViewItem<DataItemChooseCategory>(context) {

    init {
        setPadding(0, Dimens.d10, 0, Dimens.d10)
    }

    override fun setData(data: DataItemChooseCategory) {
        val categories = data.categories.list("items").orEmpty()
        // When no item matches, the label shows the "all" string instead.
        val selected = categories.firstOrNull { it.int("id") == data.selectedId }
        getTextViewDemo().apply {
            Paints.SetText(this, "OpenSans-Regular.ttf", 16, 0xFF000000.toInt())
            text = getStr("category") + ": " + (selected?.string("title") ?: getStr("all"))
        }
        setOnClickListener {
            // Missing titles become empty strings, so each selector index matches the same index
            // in categories.
            categories.map { it.string("title") ?: "" }.showSelector(context, getStr("category")) { index ->
                val category = categories[index]
                // A category without an id is not sent, so picking it does nothing.
                category.int("id")?.let { performAction(DataItemPostCategories.getActionSelectCategoryId(), it, category) }
            }
        }
    }
}

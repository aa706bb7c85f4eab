package com.session.posts.search

import android.content.Context
import com.session.core.extensions.performAction
import com.session.core.extensions.showSelector
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.updater.BaseViewItem

/**
 * The choice of one of the variants: the title and the selected variant's name; a tap lists the
 * variants and sends the value picked (with its index) under the item's action.
 */
class UIItemChooseSomething(context: Context) : BaseViewItem<DataItemChooseSomething>(context) {

    init {
        setPadding(0, Dimens.d10, 0, Dimens.d10)
    }

    override fun setData(data: DataItemChooseSomething) {
        val selected = data.variants.firstOrNull { it.value == data.selectedValue }
        getTextViewDemo().apply {
            Paints.SetText(this, "OpenSans-Regular.ttf", 16, 0xFF000000.toInt())
            text = data.title + ": " + (selected?.name ?: "")
        }
        setOnClickListener {
            data.variants.map { it.name }.showSelector(context, data.title) { index ->
                val variant = data.variants[index]
                data.selectedValue = variant.value
                performAction(data.action, index, variant.value)
            }
        }
    }
}

/*
 * Full-width button view whose label and tap target are replaced on each setData.
 */
package com.session.posts.ui

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.session.core.runUrl
import com.session.posts.data.DataItemTagAppButton
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

/**
 * A button of a post's text: its label and price; a tap opens its value (an in-app url or link).
 */
class UIItemTagPostButton(context: Context) : BaseViewItem<DataItemTagAppButton>(context) {

    private val button = TextView(context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 15, 0xFFFFFFFF.toInt())
        gravity = Gravity.CENTER
        setBackgroundColor(0xFF00AAFF.toInt())
        setPadding(Dimens.d16, Dimens.d12, Dimens.d16, Dimens.d12)
    }

    init {
        addView(button, LPR.create(LPR.MATCH, LPR.WRAP).margins(Dimens.d16, Dimens.d8, Dimens.d16, Dimens.d8).get())
    }

    override fun setData(data: DataItemTagAppButton) {
        // The label is the item's label, else its name, followed by the price, joined by two
        // spaces; missing parts are dropped. Example: label null, name "Buy" and price "10" give
        // "Buy  10".
        button.text = listOfNotNull(data.label ?: data.name, data.price).joinToString("  ")
        // The listener is set on every bind, so a reused view opens the current value. A null
        // value makes the tap do nothing.
        button.setOnClickListener { data.value?.let { runUrl(it) } }
    }
}

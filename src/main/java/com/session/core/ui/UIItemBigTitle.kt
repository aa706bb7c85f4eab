/*
 * A list row whose setData copies the item's text into a bold, size 24 TextView and paints the
 * whole row in the item's colour.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.session.core.data.DataItemBigTitle
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.updater.BaseViewItem

/**
 * A large bold black title on the item's background colour.
 */
open class UIItemBigTitle(context: Context) : BaseViewItem<DataItemBigTitle>(context) {
    private val text = TextView(context).apply {
        Paints.SetText(this, "OpenSans-Bold.ttf", 24, Color.BLACK)
    }

    init {
        addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            // The bottom margin is half the top one, so the title sits closer to what follows.
            setMargins(Dimens.d16, Dimens.d16, Dimens.d16, Dimens.d8)
        })
    }

    override fun setData(data: DataItemBigTitle) {
        text.text = data.text
        setBackgroundColor(data.color)
    }
}

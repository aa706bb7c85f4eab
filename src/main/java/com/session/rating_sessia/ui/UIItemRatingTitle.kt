/*
 * Shows the "title" of a DataItemRatingTitle as a medium black heading of size 18, with top
 * padding larger than bottom padding.
 */
package com.session.rating_sessia.ui

import android.content.Context
import android.widget.TextView
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.updater.BaseViewItem

/**
 * A section title, indented by the item's offsetX.
 */
class UIItemRatingTitle(context: Context) : BaseViewItem<DataItemRatingTitle>(context) {
    private val text = TextView(context).apply {
        Paints.SetText(this, PaintsSessia.FontMedium, 18, PaintsSessia.ColorBlack)
    }

    init {
        addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun setData(data: DataItemRatingTitle) {
        text.text = data.getString(null, "title")
        // offsetX falls back to d16 when the item has none. It pads both sides equally, so an
        // offsetX of 0 makes the title start at the row edge.
        val offsetX = data.getInteger(Dimens.d16, "offsetX")
        text.setPadding(offsetX, Dimens.d16, offsetX, Dimens.d8)
    }
}

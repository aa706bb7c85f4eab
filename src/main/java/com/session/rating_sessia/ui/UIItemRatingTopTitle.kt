/*
 * Shows the "title" of a DataItemRatingTopTitle centred in size 24. UIScreenRatingSessia fills it
 * with the rank and the points.
 */
package com.session.rating_sessia.ui

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.updater.BaseViewItem

/**
 * The big centred title at the top of the rating screen.
 */
class UIItemRatingTopTitle(context: Context) : BaseViewItem<DataItemRatingTopTitle>(context) {
    private val text = TextView(context).apply {
        Paints.SetText(this, PaintsSessia.FontMedium, 24, PaintsSessia.ColorBlack)
        gravity = Gravity.CENTER
    }

    init {
        addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            // The side margins keep a long wrapped title off the screen edges.
            setMargins(Dimens.d16, Dimens.d16, Dimens.d16, Dimens.d8)
        })
    }

    override fun setData(data: DataItemRatingTopTitle) {
        // A missing title shows as empty text.
        text.text = data.getString(null, "title")
    }
}

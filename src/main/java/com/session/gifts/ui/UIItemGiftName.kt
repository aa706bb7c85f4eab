/*
 * Shows one line of text, the "name" under "gift" in the item's data, in black 22-size type with
 * padding on a white background.
 */
package com.session.gifts.ui

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.string

/**
 * The gift's name in large type.
 */
internal class UIItemGiftName(context: Context) : BaseViewItem<DataItemDynamic>(context) {
    private val text = TextView(context).apply {
        PaintsSessia.SetBlack(this, 22)
        setPadding(Dimens.d16, Dimens.d10, Dimens.d16, Dimens.d10)
    }

    init {
        setBackgroundColor(Color.WHITE)
        addView(text, LPR.createMW().get())
    }

    override fun setData(data: DataItemDynamic) {
        // A missing name becomes empty text, so the view never keeps text set by earlier data.
        text.text = data.string("gift", "name").orEmpty()
    }
}

/*
 * Binds a DataMarketBillTextPair to a white row of two black size-16 texts. setData puts textLeft
 * at the left and textRight at the right. A null right text becomes empty, so a reused row never
 * keeps an old amount.
 */
package com.session.market.ui.store.main.orders

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.session.core.utils.PaintsSessia
import com.session.market.data.DataMarketBillTextPair
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

/**
 * A line of a bill: its text at the left and, when given, its amount at the right.
 */
class UIItemMarketBillTextPair(context: Context) : BaseViewItem<DataMarketBillTextPair>(context) {
    private val textRight = TextView(context).apply {
        // The id lets textLeft's layout rule point at this view, so it is added first.
        id = generateViewId()
        gravity = Gravity.END
        PaintsSessia.SetBlack(this, 16)
    }
    private val textLeft = TextView(context).apply {
        PaintsSessia.SetBlack(this, 16)
    }

    init {
        setBackgroundColor(Color.WHITE)
        addView(textRight, LPR.createWrap().right().margins(0, Dimens.d8, Dimens.d16, Dimens.d8).get())
        // The left text is placed left of the amount, so the two never share space.
        addView(textLeft, LPR.createMW().leftOf(textRight).margins(Dimens.d16, Dimens.d8, Dimens.d8, Dimens.d8).get())
    }

    override fun setData(data: DataMarketBillTextPair) {
        textLeft.text = data.textLeft
        textRight.text = data.textRight ?: ""
    }
}

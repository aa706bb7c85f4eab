/*
 * Binds a goods card text row. The main text fills the space left of an end-aligned right text,
 * which shows only when the data has one. Otherwise it is hidden, so a reused row shows no stale
 * right text.
 */
package com.session.market.ui.store.main.showcase.detail

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.session.core.extensions.gone
import com.session.core.extensions.visible
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemMarketDetailText(context: Context) : BaseViewItem<DataItemMarketDetailText>(context) {
    private val textRight = TextView(context).apply {
        id = generateViewId()
        gravity = Gravity.END
    }
    private val text = TextView(context)

    init {
        addView(textRight, LPR.createWrap().right().margins(0, Dimens.d8, Dimens.d16, Dimens.d8).get())
        // The main text is kept to the left of the right text.
        addView(text, LPR.createMW().leftOf(textRight).margins(Dimens.d16, Dimens.d8, Dimens.d16, Dimens.d8).get())
    }

    override fun setData(data: DataItemMarketDetailText) {
        text.text = data.text
        // A null textRight skips let, and the elvis hides the view; its old text stays in it,
        // unseen.
        data.textRight?.let {
            textRight.text = it
            textRight.visible()
        } ?: textRight.gone()
    }
}

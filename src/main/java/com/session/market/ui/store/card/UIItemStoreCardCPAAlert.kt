/*
 * Shows the partner's "alert" notice of a CPA link answer as gray text on a pale yellow band, with
 * margins inside it on every side.
 */
package com.session.market.ui.store.card

import android.content.Context
import android.widget.TextView
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemStoreCardCPAAlert(context: Context) : BaseViewItem<DataItemStoreCardCPAAlert>(context) {
    private val text = TextView(context).apply {
        PaintsSessia.SetGray(this, 14)
    }

    init {
        setBackgroundColor(0xFFFFF6E0.toInt())
        addView(text, LPR.createMW().margins(Dimens.d16, Dimens.d12, Dimens.d16, Dimens.d12).get())
    }

    /**
     * A missing "alert" gives empty text, so the band still shows with only its margins.
     */
    override fun setData(data: DataItemStoreCardCPAAlert) {
        text.text = data.data.getString("", "alert")
    }
}

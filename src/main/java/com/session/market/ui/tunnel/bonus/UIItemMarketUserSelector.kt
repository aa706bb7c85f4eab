/*
 * Shows two lines: a gray size-14 title over the picked account's fio and member_id, or the "me"
 * string when there is none. A 24-size close icon sits at the right. It sends
 * ActionClearBuyerAccount through performAction with the bound data, for the screen to handle. The
 * icon shows only when an account is picked and the data is editable.
 */
package com.session.market.ui.tunnel.bonus

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.session.core.R
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.gone
import com.session.core.extensions.performAction
import com.session.core.extensions.visible
import com.session.core.utils.PaintsSessia
import com.session.market.data.DataItemMarketUserSelector
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.image.ResourceBitmapCache
import com.garraria.updater.BaseViewItem

/**
 * The row of the account the order is made for: the user's own ("Me") until another is picked;
 * the cross drops the picked one.
 */
class UIItemMarketUserSelector(context: Context) : BaseViewItem<DataItemMarketUserSelector>(context) {
    private val text = TextView(context).apply {
        PaintsSessia.SetBlack(this, 16)
    }
    private val clear = ImageLayout(context).apply {
        Set(ResourceBitmapCache.get(R.drawable.close_dialog), false)
        // data is read at tap time, so the action carries what was bound last.
        click { performAction(this@UIItemMarketUserSelector, UIScreenStoreBonusV2.ActionClearBuyerAccount, data) }
    }

    init {
        setBackgroundColor(Color.WHITE)
        addView(clear, LPR.create(Dimens.d24, Dimens.d24).right().centerV().marginRight(Dimens.d16).get())
        // The right margin of 50 leaves room for the 24-wide icon and its 16 margin.
        addView(text, LPR.createMW().margins(Dimens.d16, Dimens.d12, Dimens.d50, Dimens.d12).get())
    }

    override fun setData(data: DataItemMarketUserSelector) {
        val account = data.account
        // A field missing from the account reads as empty; e.g. with no member_id, the name is
        // followed only by a space.
        text.text = CharsStyler.create()
            .append(getStr("market_buyer_account_title"), 14, 0xFF999999.toInt())
            .append("\n")
            .append(account?.let { "${it.getString("", "fio")} ${it.getString("", "member_id")}" } ?: getStr("market_buyer_account_me"))
            .get()
        if (account != null && data.editable) clear.visible() else clear.gone()
    }
}

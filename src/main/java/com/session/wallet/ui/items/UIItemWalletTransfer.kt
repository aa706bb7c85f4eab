/*
 * Shows an account row with its name on top and its balance below, in accent-coloured price style,
 * plus an optional arrow at the right. setData fills the name and the balance from name,
 * balanceAmount and currencyShowCode. The arrow does not depend on the data: callers switch it
 * through isArrow, and it starts hidden.
 */
package com.session.wallet.ui.items

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.TextView
import com.session.core.R
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.gone
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.visible
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.Dimens.d16
import com.garraria.Dimens.d20
import com.garraria.Dimens.d4
import com.garraria.Dimens.d8
import com.garraria.DrawableUtils
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic

@SuppressLint("ResourceType")
class UIItemWalletTransfer(context: Context) : BaseViewItem<DataItemDynamic>(context) {

    private val textAmount = TextView(context).apply {
        // Ids 100 to 102 let the leftOf and below layout rules in init refer to these views.
        id = 100
        PaintsSessia.SetAccent(this, 16)
    }

    private val textTitle = TextView(context).apply {
        id = 101
        PaintsSessia.SetBlack(this, 16)
    }

    private val arrow = ImageView(context).apply {
        id = 102
        setImageResource(R.drawable.ic_spinner_arrow_gray)
        gone()
    }

    init {

        // ColorDrawable(-1) is opaque white, drawn together with a DrawableLine inset by d8 on
        // both sides.
        setBackgroundSafe(DrawableUtils.Combine(ColorDrawable(-1),DrawableLine(d8,d8)))

        addView(arrow, LPR.create(d20,d20).right().marginRight(d8).centerV().get())
        addView(
            textTitle,
            LPR.createMW().leftOf(arrow.id).margins(d16, d4, d8, 0).get()
        )
        // The amount sits below the title and, like the title, left of the arrow.
        addView(
            textAmount,
            LPR.createMW().leftOf(arrow.id).below(textTitle.id)
                .margins(d16, 0, d8,d4).get()
        )
    }


    /**
     * Starts false to match the arrow's initial gone(); visibility is changed only when the value
     * actually flips.
     */
    var isArrow: Boolean = false
        set(value) {
            if (value != field) {
                field = value
                if (value) arrow.visible() else arrow.gone()
            }
        }

    override fun setData(data: DataItemDynamic) {
        textTitle.text = data.getString("","name")
        // A missing balance shows as 0.0, and a missing code is passed on as null.
        val amount = data.getDouble(0.0,"balanceAmount")
        val code = data.getString(null,"currencyShowCode")
        textAmount.text = CharsStyler.create().appendPriceText(amount,code,17,0xFF9266E4.toInt()).get()
    }

}

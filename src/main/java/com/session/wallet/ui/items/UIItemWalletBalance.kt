/*
 * Shows a wallet balance card inside a list item: the cached profile's avatar, the formatted
 * balance with a currency icon, a balance label and a refill button. The child views are styled
 * once in their initialisers and stacked inside a rounded vertical LinearLayout in init. setData
 * only refreshes the avatar and the amount text.
 */
package com.session.wallet.ui.items

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.AppConstKt
import com.session.core.api.RequestProfile
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundSafe
import com.session.core.extensions.setClipToOutlineSafe
import com.session.core.interfaces.IReportHelper
import com.session.core.ui.ResourceIcon
import com.session.core.ui.UICircleImage
import com.session.core.utils.BitmapHelper
import com.session.core.utils.FormatHelper
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.Dimens.d16
import com.garraria.Dimens.d20
import com.garraria.Dimens.d30
import com.garraria.Dimens.d5
import com.garraria.Dimens.d50
import com.garraria.Dimens.d60
import com.garraria.Dimens.d8
import com.garraria.Dimens.f8
import com.garraria.DrawableUtils
import com.garraria.Paints
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

@SuppressLint("SetTextI18n")
class UIItemWalletBalance(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {
    private val linear = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }

    private val imageUser = UICircleImage(context)

    /**
     * The initial size and colour here are superseded by the per-span styling applied in setData.
     */
    private val textAmount = TextView(context).apply {
        Paints.SetText(this, "OpenSans-SemiBold.ttf", 36, -1)
    }

    private val textBalance = TextView(context).apply {
        PaintsSessia.SetText(this, 13, -0x77000001)
        text = getStr("balance").uppercase()
    }

    private val textButton = TextView(context).apply {
        text = getStr("business_kicks_balance_refill")
        PaintsSessia.SetAccent(this, 15)
        setBackgroundSafe(DrawableUtils.Round(-1, f8))
        setPadding(d50, d8, d50, d8)
        // Helpers.get may return null. In that case the tap does nothing.
        click {
            Helpers.get(IReportHelper::class.java)?.openTopUpBusinessScreen(context)
        }
    }

    init {
        addView(linear, LPR.createMW().margins(d16, d16, d16).get())

        linear.apply {
            val drawable: Drawable = DrawableUtils.Round(-0x9ec402, AppConstKt.roundGridConstF)
            // Clipping to the outline keeps the children inside the rounded background's corners.
            setClipToOutlineSafe(true)
            setBackgroundSafe(drawable)
        }.also {
            it.addView(imageUser, LPL.create(d60, d60).margins(d20, d16).get())
            it.addView(textAmount, LPL.createWrap().margins(d20, d5).get())
            it.addView(textBalance, LPL.createWrap().margins(d20).get())
            it.addView(textButton, LPL.createWrap().gravity(Gravity.CENTER).margins(d5, d5, d5, d16).get())
        }
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // When no profile is cached, null name, surname and photo are passed to the loader.
        val profile = RequestProfile.cacheData

        BitmapHelper.Load(imageUser, profile?.name, profile?.surname, profile?.photo)

        // Balance
        textAmount.text = CharsStyler.create().apply {
            // The formatted price is split at either a dot or a comma. Example: "1234.50" becomes
            // "1234" and "50".
            val amount = FormatHelper.getPrice(data.getDouble(0.0, "balance_without_credit")).split(Regex("[.,]"))
            // The whole part is drawn largest, at 38.
            append(amount[0], 38, -1)

            // If a fractional part exists, it is always shown after a comma at smaller sizes,
            // whichever separator the formatter used. A price with no separator shows only the
            // whole part.
            amount.getOrNull(1)?.let {
                append(",", 32, -0x11000001)
                append(it, 22, -0x11000001)
            }

            append(" ", 36, -1)
            // The currency icon follows a space, at d30 square.
            append(ResourceIcon(textAmount, "kicks_currency_svg", d30, d30))
        }.get()
    }
}

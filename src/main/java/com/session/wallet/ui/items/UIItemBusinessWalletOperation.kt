/*
 * Renders one wallet operation row: a round image on the left, a title with the order number and
 * status beneath it, and the amount with an optional level line on the right. The companion
 * functions turn raw keys into display strings and return null when a part should be left out, and
 * setData joins them into two styled texts. Only status_id 1 gets the active colours. Tapping the
 * row opens the linked post when the bound data has a post_id.
 */
package com.session.wallet.ui.items

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import com.session.core.Urls
import com.session.core.drawable.DrawableLine
import com.session.core.extensions.DataPriceStyle
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.setBackgroundSafe
import com.session.core.ui.UICircleImage
import com.session.core.utils.BitmapHelper
import com.garraria.AppResources
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemBusinessWalletOperation(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {

    companion object {

        /** Главный текст операции: название типа операции. */
        fun getTitleText(data: DataResultDynamic.DataItemDynamic): String =
                data.getString("", "type_name")

        /** Подпись под заголовком: номер заказа, если он есть. */
        fun getSubtitle(data: DataResultDynamic.DataItemDynamic): String? {
            // A missing order_id yields null, so the subtitle is dropped; otherwise every %s in
            // the localized template is replaced by the id.
            val orderId = data.getString(null, "order_id") ?: return null
            return getStr("business_kicks_history_order").replace("%s", orderId)
        }

        /** Вторая строка справа: номер уровня, если он задан и не равен нулю. */
        fun getLevelText(data: DataResultDynamic.DataItemDynamic): String? {
            val level = data.getInteger(null, "reward_kicks_level") ?: return null
            // Level 0 is treated the same as an absent level, so no level line is drawn.
            if (level == 0) return null
            return getStr("business_kicks_history_level").replace("%s", level.toString())
        }
    }

    @SuppressLint("ResourceType")
    private val image: UICircleImage = UICircleImage(context).apply {
        id = 482
    }

    init {
        val size = Dimens.d32 + Dimens.d40
        minimumHeight = size
        addView(image, LPR.create(Dimens.d40, Dimens.d40).marginLeft(Dimens.d16).centerV().get())
        textViewDemo.apply {
            // The title column takes about half of the width left after the side insets and image;
            // e.g. if getW() is 1080 and d48, d40, d5 are 144, 120, 15, it is (1080 - 264) / 2 +
            // 15 = 423, and the amount text is capped at that minus d10.
            minimumWidth = ((AppResources.getW() - Dimens.d48 - Dimens.d40) / 2).toInt() + Dimens.d5
            setPadding(0, Dimens.d5, 0, Dimens.d5)
        }
        textViewValueDemo.apply {
            maxWidth = textViewDemo.minimumWidth - Dimens.d10
            setPadding(0, Dimens.d6, 0, Dimens.d5)
        }
        setBackgroundSafe(DrawableLine())

        this.click {
            // The post id is read from the data bound at click time rather than at init, so
            // rebinding the row changes where a tap leads; rows without post_id ignore taps.
            val postId = getData().getInteger(null, "post_id")
            if (postId != null) {
                Urls.runAnyUrl(context, "/post/$postId")
            }
        }
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        data.getInteger(-1, "type_id")
        val img = data.getString(null, "img")
        val subtitle = getSubtitle(data)
        BitmapHelper.Load(image, subtitle, null, img)

        val mainText = getTitleText(data)
        val status_id = data.getInteger(null, "status_id")
        val status_name = data.getString(null, "status")

        // Any status other than 1, including a missing one, greys both the status text and the
        // amount.
        val isDisabled = status_id == null || status_id != 1
        val color = if (isDisabled) 0xff999999.toInt() else 0xff9266e4.toInt()

        val spannable = CharsStyler.create()
        spannable.append(mainText, 16, 0xffff000000.toInt())

        // The second line is built only when there is a subtitle or a status, and reads "subtitle,
        // status" when both exist.
        if (subtitle != null || status_name != null) {
            spannable.appendWithSize("\n", 18)

            if (subtitle != null) {
                spannable.append(subtitle, 14, 0xff999999.toInt())
                if (status_name != null) {
                    spannable.append(", ", 14, 0xff999999.toInt())
                    spannable.append(status_name, 14, color)
                }
            } else if (status_name != null) {
                spannable.append(status_name, 14, color)
            }
            spannable.appendWithSize(" ", 20)
        }
        textViewDemo.text = spannable.get()

        val amount = data.getDouble(0.0, "amount")
        val spannableValue = CharsStyler.create()

        // Disabled rows are grey whatever the sign; otherwise positive amounts are green and zero
        // or negative ones black, e.g. -50.0 with status 1 stays black.
        val amountColor = when {
            isDisabled -> 0xff999999.toInt()
            amount > 0.0 -> 0xff62b157.toInt()
            else -> 0xff000000.toInt()
        }
        spannableValue.appendPriceText(amount, data.getString(null, "currency_show_code"), 18, amountColor, DataPriceStyle(useSize2 = true, size2Int = 14))

        val levelText = getLevelText(data)
        if (levelText != null) {
            spannableValue.appendWithSize("\n", 18)
            spannableValue.append(levelText, 14, 0xff999999.toInt())
            spannableValue.appendWithSize(" ", 18)
        }

        textViewValueDemo.gravity = Gravity.RIGHT
        textViewValueDemo.text = spannableValue.get()
    }
}

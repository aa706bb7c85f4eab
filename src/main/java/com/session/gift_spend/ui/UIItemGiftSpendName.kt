/*
 * Draws a gift header row on white: a rounded colored badge holding the price or discount, with
 * the gift name and optional description to its right. setData must build the badge layout first,
 * because the name's available width subtracts the badge width. onMeasure takes the taller of the
 * padded badge and the name text, and onDraw centers the badge vertically within that height.
 */
package com.session.gift_spend.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.noZero
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.utils.black
import com.session.core.utils.gray
import com.session.core.utils.medium
import com.session.core.utils.regular
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.chars
import com.garraria.recycle.futureWidth
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.double
import com.garraria.updater.string

internal class UIItemGiftSpendName(context: Context) : BaseSimpleViewItem<DataItemDynamic>(context) {
    private lateinit var slCost: StaticLayoutWrapper
    private lateinit var slName: StaticLayoutWrapper
    /**
     * True only for a nonzero price with no discount; free or discounted gifts switch the badge to
     * the second fill color.
     */
    private var isPriceColor = true

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)

        val tpTop = topPaddingCost * 2 + slCost.height
        // The badge is the cost text plus leftPaddingCost on each side horizontally and
        // topPaddingCost above and below, centered vertically by (measuredHeight - tpTop) / 2.
        Paints.RectF.setWH(sidePadding, (measuredHeight - tpTop) / 2, leftPaddingCost * 2 + slCost.width, tpTop)
        Paints.FillPaint.color = if (isPriceColor) 0xFF6345F5.toInt() else 0xFFD55745.toInt()
        canvas.drawRoundRect(Paints.RectF, roundCost, roundCost, Paints.FillPaint)
        slCost.draw(canvas, sidePadding + leftPaddingCost, 0, measuredHeight)
        slName.draw(canvas, sidePadding + leftPaddingCost * 2 + slCost.width + paddingBetween, 0, measuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A multi-line name taller than the padded badge grows the row; otherwise the badge sets
        // the height.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(maxOf(slCost.height + topPaddingCost + topPaddingCost, slName.height)))
    }

    override fun setData(data: DataItemDynamic) {
        run {
            val cost = chars()
            val price = data.double("gift", "price") ?: 0.0
            val persent = data.double("gift", "discount") ?: 0.0
            // Worked cases: price 0 gives false, price 100 with discount 5 gives false, and price
            // 100 with discount 0 gives true.
            isPriceColor = !(price == 0.0 || persent > 0.0)
            // The price is shown unless noZero yields null for it, in which case the discount is
            // shown. The suffix is "%" only when price is 0 and discount is positive, otherwise
            // the store currency; e.g. price 0 and discount 20 shows 20 with "%".
            cost.appendPriceText(price.noZero() ?: persent, if (price == 0.0 && persent > 0.0) "%" else data.string("gift", "store", "currency"), 16, Color.WHITE)
            // No width is passed here, so slCost.width is the text's own width, which both the
            // badge rectangle and the name offset use.
            slCost = Paints.GetSL(cost, "OpenSans-SemiBold.ttf", 16, Color.WHITE).wrap()
        }

        val name = chars()
        name.size(20).black().medium()
        name.text(data.string("gift", "name").orEmpty())
        data.string("gift", "description")?.let { description ->
            name.space(Dimens.d5)
            name.size(16).gray().regular()
            name.text(description)
        }
        // This is the remaining width after both side paddings, the badge with its inner padding,
        // and the gap. E.g. if futureWidth is 1080, sidePadding 48, leftPaddingCost 30 and the
        // badge text 100, the result is 1080 - 96 - 60 - 100 - 48 = 776.
        slName = Paints.GetSL(name, futureWidth - sidePadding * 2 - leftPaddingCost * 2 - slCost.width - paddingBetween, "OpenSans-SemiBold.ttf", 20, Color.BLACK).wrap()
    }

    companion object {
        private val topPaddingCost = Dimens.d5
        private val leftPaddingCost = Dimens.d10
        private val sidePadding = Dimens.d16
        private val roundCost = Dimens.f5
        private val paddingBetween = sidePadding
    }
}

/*
 * Draws a fixed localized section heading for the goods part, inset by side padding and built once
 * from a string resource.
 */
package com.session.gift_spend.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.str
import com.session.core.extensions.wrap
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.recycle.futureWidth
import com.garraria.updater.BaseSimpleViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic

internal class UIItemGiftSpendGoodsTitle(context: Context) : BaseSimpleViewItem<DataItemDynamic>(context) {
    private lateinit var slName: StaticLayoutWrapper

    override fun onDraw(canvas: Canvas) {
        // The layout gets the full measured height, which onMeasure makes the text height plus
        // equal padding above and below.
        slName.draw(canvas, sidePadding, 0, measuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // topPaddingCost is counted twice, once for the space above the text and once for the
        // space below.
        val height = slName.height + topPaddingCost + topPaddingCost
        super.onMeasure(widthMeasureSpec, getMeasureSpec(height))
    }

    override fun setData(data: DataItemDynamic) {
        // The heading does not depend on the bound data, so the layout is built only on the first
        // bind and reused when this view is rebound.
        if (!::slName.isInitialized)
            slName = "gift_business_page_kick_value".str
                .let { Paints.GetSL(it, futureWidth - sidePadding * 2, "OpenSans-SemiBold.ttf", 16, Color.BLACK) }
                .wrap()
    }

    companion object {
        private val topPaddingCost = Dimens.d8
        private val sidePadding = Dimens.d16
    }
}

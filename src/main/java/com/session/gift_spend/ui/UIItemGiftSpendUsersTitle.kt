/*
 * Draws a fixed localized heading for the owners part, built once from a string resource, with
 * topPaddingCost of space above the text and bottomPaddingCost below.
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

internal class UIItemGiftSpendUsersTitle(context: Context) : BaseSimpleViewItem<DataItemDynamic>(context) {
    private lateinit var slName: StaticLayoutWrapper

    override fun onDraw(canvas: Canvas) {
        // The text is offset by topPaddingCost, matching the space above it that onMeasure
        // includes.
        slName.draw(canvas, sidePadding, topPaddingCost)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is the text plus topPaddingCost above and bottomPaddingCost below, so the two
        // spacings can differ.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(slName.height + topPaddingCost + bottomPaddingCost))
    }

    override fun setData(data: DataItemDynamic) {
        // The text never depends on the bound data, so only the first bind builds the layout and
        // later binds keep it.
        if (!::slName.isInitialized)
            slName = "gift_business_page_owner".str
                .let { Paints.GetSL(it, futureWidth - sidePadding * 2, "OpenSans-SemiBold.ttf", 16, Color.BLACK) }
                .wrap()
    }

    companion object {
        private val topPaddingCost = Dimens.d12
        private val bottomPaddingCost = Dimens.d8
        private val sidePadding = Dimens.d16
    }
}

package com.session.payout.ui.v3

import android.content.Context
import com.session.core.extensions.getMeasureSpec
import com.session.core.utils.scrollheader.IUIItemScrollableHeaderSpace
import com.garraria.FormHashCalculator
import com.garraria.updater.BaseViewItem
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * The first row of the payout list: empty space as tall as the header, under the panel of cards
 * (UIPanelCards), so the history starts below it and scrolls the header away.
 */
@ListVisualizer.ItemView(UIItemPayoutHeader::class)
class UIItemPayoutHeader(context: Context) : BaseViewItem<UIItemPayoutHeader>(context), IListRequest.ListItem,
    IUIItemScrollableHeaderSpace {

    override fun getId(): Int = FormHashCalculator.Get("DataItemPayoutHeader")

    override fun getModifyId(): Int = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, UIScreenPayoutV3.heightHeader.getMeasureSpec())
    }

    override fun setData(data: UIItemPayoutHeader) {
    }
}

/*
 * Left/right text pair for a bill row. Identity comes only from textLeft, so pairs with equal left
 * text share an id, and changes to the optional right text surface through the modify id.
 */
package com.session.market.data

import com.session.market.ui.store.main.orders.UIItemMarketBillTextPair
import com.garraria.FormHashCalculator.Get
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.Visual(view = UIItemMarketBillTextPair::class)
class DataMarketBillTextPair(
    val textLeft: CharSequence,
    val textRight: CharSequence?= null
) : IListRequest.Item {
    override fun getId() = DataMarketBillTextPair::class.java.Get(textLeft)
    override fun getModifyId() = textRight.Get()
}

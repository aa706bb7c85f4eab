package com.session.market.ui.store.main.showcase.detail

import com.garraria.FormHashCalculator.Get
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * A text row of the goods card ([index]: its place, e.g. 0 the name, 2 the price, 3 the
 * description), with [textRight] at its right when given.
 */
@ListVisualizer.Visual(view = UIItemMarketDetailText::class)
class DataItemMarketDetailText(
    val goodsId: Int,
    val index: Int,
    val text: CharSequence,
    val textRight: CharSequence? = null
) : IListRequest.Item {
    override fun getId() = DataItemMarketDetailText::class.java.Get(goodsId, index)
    override fun getModifyId() = Get(text.toString(), textRight?.toString())
}

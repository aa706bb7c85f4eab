package com.session.market.data

import com.session.market.ui.tunnel.bonus.UIItemMarketPayDateSelector
import com.garraria.FormHashCalculator.Get
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * The row that picks the date the order is paid on, out of [list]; [index] is the picked one (-1:
 * none yet).
 */
@ListVisualizer.Visual(view = UIItemMarketPayDateSelector::class)
class DataItemMarketPayDateSelector(val index: Int, val list: ArrayList<String>) : IListRequest.Item {
    override fun getId() = DataItemMarketPayDateSelector::class.java.Get()
    override fun getModifyId() = Get(index, list)
}

/*
 * List item for the market user selector row drawn by UIItemMarketUserSelector. Its id depends
 * only on the class, and its modify id follows the selected account.
 */
package com.session.market.data

import com.session.market.ui.tunnel.bonus.UIItemMarketUserSelector
import com.garraria.FormHashCalculator.Get
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.Visual(view = UIItemMarketUserSelector::class)
class DataItemMarketUserSelector : IListRequest.Item {
    var account: DataResultDynamic? = null
    var editable = true
    override fun getId() = DataItemMarketUserSelector::class.java.Get()
    override fun getModifyId() = account.Get()
    /**
     * With no account set, the row text falls back to "Me".
     */
    override fun toString(): String = account?.toString()?: "Me"
}

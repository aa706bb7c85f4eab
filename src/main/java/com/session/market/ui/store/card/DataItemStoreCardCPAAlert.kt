package com.session.market.ui.store.card

import com.garraria.FormHashCalculator.Get
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * The partner's notice ("alert") of a CPA link answer, shown under the goods.
 */
@ListVisualizer.Visual(view = UIItemStoreCardCPAAlert::class)
class DataItemStoreCardCPAAlert(val data: DataResultDynamic) : IListRequest.Item {
    override fun getId() = DataItemStoreCardCPAAlert::class.java.Get()
    override fun getModifyId() = data.toString().Get()
}

package com.session.market.ui.store.card

import com.garraria.FormHashCalculator.Get
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * The partner's banner ("banner", an image) of a CPA link answer; a tap opens the link unless
 * [isStatic].
 */
@ListVisualizer.Visual(view = UIItemStoreCardCPABanner::class)
class DataItemStoreCardCPABanner(val data: DataResultDynamic, val isStatic: Boolean) : IListRequest.Item {
    override fun getId() = DataItemStoreCardCPABanner::class.java.Get()
    override fun getModifyId() = Get(data.toString(), isStatic)

    companion object {
        @JvmStatic
        fun canShowBanner(data: DataResultDynamic): Boolean = !data.getString(null, "banner").isNullOrBlank()
    }
}

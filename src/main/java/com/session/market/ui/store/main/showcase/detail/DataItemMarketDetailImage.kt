package com.session.market.ui.store.main.showcase.detail

import com.garraria.FormHashCalculator.Get
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * One picture of the goods card; without [url] a placeholder is made from [title]. [fitPreview]
 * shows the whole picture instead of cropping it.
 */
@ListVisualizer.Visual(view = UIItemMarketDetailImage::class)
class DataItemMarketDetailImage(
    val goodsId: Int,
    val url: String?,
    val title: String?,
    val fitPreview: Boolean
) : IListRequest.Item {
    override fun getId() = DataItemMarketDetailImage::class.java.Get(goodsId, url)
    override fun getModifyId() = Get(title, fitPreview)
}

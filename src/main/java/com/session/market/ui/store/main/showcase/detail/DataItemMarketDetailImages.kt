/*
 * Gives the pictures row one fixed id and a modify id built from every picture. Any picture added,
 * removed, reordered or changed therefore redraws the row.
 */
package com.session.market.ui.store.main.showcase.detail

import com.garraria.FormHashCalculator.Get
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * The row of the goods' pictures, scrolled sideways.
 */
@ListVisualizer.Visual(view = UIItemMarketDetailImages::class)
class DataItemMarketDetailImages(val images: List<DataItemMarketDetailImage>) : IListRequest.Item {
    override fun getId() = DataItemMarketDetailImages::class.java.Get()
    /**
     * Each picture gives its id plus 31 times its modify id; the list of these is hashed in order.
     */
    override fun getModifyId() = Get(images.map { it.getId() + 31 * it.getModifyId() })
}

/*
 * Data for a receipt QR row, linked to its view by a class-name string rather than a class
 * reference. Identity hashes the private dataId with size and text, and the modify id stays 0.
 */
package com.session.market.data

import com.garraria.FormHashCalculator.Get
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.Visual(className = "com.session.market.ui.store.main.orders.UIItemReceiptQr")
class DataItemReceiptQr(private val dataId: Int, val size: Int, val text: String) : IListRequest.Item {
    override fun getId() = DataItemReceiptQr::class.java.Get(dataId, size, text)
    override fun getModifyId() = 0
}

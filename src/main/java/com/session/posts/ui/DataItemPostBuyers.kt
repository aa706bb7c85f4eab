/*
 * List item for a post's buyers, drawn by UIItemPostBuyers; its id hashes the class with orderId,
 * while its modify id hashes only orderId.
 */
package com.session.posts.ui

import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.ItemView(view = UIItemPostBuyers::class)
class DataItemPostBuyers(val orderId: Int): IListRequest.ListItem {
	override fun getModifyId(): Int {
		return FormHashCalculator.Get(orderId)
	}

	override fun getId(): Int {
		return FormHashCalculator.Get(DataItemPostBuyers::class.java, orderId)
	}
}

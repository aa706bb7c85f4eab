/*
 * Every instance shares one constant id, so the list treats any status as the same item and a new
 * name counts as a modification.
 */
package com.session.posts.ui

import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest

class DataItemPostStatus(val name: String): IListRequest.ListItem {
	override fun getModifyId(): Int {
		return FormHashCalculator.Get(name)
	}
	override fun getId(): Int {
		return FormHashCalculator.Get("DataItemPostStatus")
	}
}

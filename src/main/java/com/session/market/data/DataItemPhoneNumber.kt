/*
 * List item holding a phone number and its title for UIItemPhoneNumber. Its identity is derived
 * from class, title and number, and its modify id is always 0.
 */
package com.session.market.data

import com.session.market.ui.UIItemPhoneNumber
import com.garraria.FormHashCalculator.Get
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.Visual(view = UIItemPhoneNumber::class)
class DataItemPhoneNumber(val number: String, val title: String) : IListRequest.Item {
    override fun getId() = DataItemPhoneNumber::class.java.Get(title, number)
    override fun getModifyId() = 0
}

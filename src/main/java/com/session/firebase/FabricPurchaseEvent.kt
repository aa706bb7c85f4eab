/*
 * Holds the fields of a purchase event: item price, currency, success flag, item name, item ID and
 * free-form custom attributes. Each put method stores one value and returns the same instance, so
 * calls can be chained. The event's fields can only be set through those put methods.
 */
package com.session.firebase

import com.session.core.interfaces.IFabricPurchaseEvent

import java.math.BigDecimal
import java.util.Currency

class FabricPurchaseEvent : IFabricPurchaseEvent {
    var itemPrice: BigDecimal? = null; private set
    var currency: Currency? = null; private set
    /**
     * Keyed by attribute name, so putting the same name again replaces the earlier value.
     */
    val custom = HashMap<String, String>()
    var success: Boolean? = null; private set
    var itemName: String? = null; private set
    var itemId: String? = null; private set

    override fun putCurrency(currency: Currency): FabricPurchaseEvent {
        this.currency = currency
        return this
    }

    override fun putItemName(item: String): FabricPurchaseEvent {
        this.itemName = item
        return this
    }

    override fun putItemPrice(value: BigDecimal): FabricPurchaseEvent {
        this.itemPrice = value
        return this
    }

    override fun putCustomAttribute(name: String, attr: String): FabricPurchaseEvent {
        this.custom[name] = attr
        return this
    }

    override fun putSuccess(success: Boolean): FabricPurchaseEvent {
        this.success = success
        return this
    }

    override fun putItemId(id: String): FabricPurchaseEvent {
        this.itemId = id
        return this
    }
}

package com.session.core.interfaces

import java.math.BigDecimal
import java.util.Currency

/**
 * A purchase event built field by field and logged with IFabricHelper.logPurchase.
 */
interface IFabricPurchaseEvent {
    fun putItemId(id: String): IFabricPurchaseEvent
    fun putItemName(item: String): IFabricPurchaseEvent
    fun putItemPrice(value: BigDecimal): IFabricPurchaseEvent
    fun putCurrency(currency: Currency): IFabricPurchaseEvent
    fun putSuccess(success: Boolean): IFabricPurchaseEvent
    fun putCustomAttribute(name: String, attr: String): IFabricPurchaseEvent
}

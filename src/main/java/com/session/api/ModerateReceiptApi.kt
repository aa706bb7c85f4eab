/*
 * Builds the request templates for moderating kicks orders: reading one order, confirming one
 * order or a batch of them, and reading cashback statuses and replies. Each template is created on
 * the first call to its getter and then reused. Each args function returns an array whose index n
 * fills placeholder %n. For example, argsPutKicksOrder(5, 12, …) gives the path kicks/5/orders/12,
 * and the rest of the array fills the body.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.json
import com.session.core.interfaces.IModerateReceiptApi
import com.garraria.updater.EMethod

class ModerateReceiptApi : IModerateReceiptApi {
    private val getKicksOrder = lazy {
        SimpleRequestDynamic("ModerateReceiptApi_GetKicksOrder", "kicks/%0/orders/%1", pathArgumentsCount = 2)
    }
    override fun getGetKicksOrder(): SimpleRequestDynamic = getKicksOrder.value

    /**
     * The two path placeholders %0 and %1 come first, so the body fields start at %2 and run to
     * %6.
     */
    private val putKicksOrder = lazy {
        SimpleRequestDynamic(
            "ModerateReceiptApi_PutKicksOrder", "kicks/%0/orders/%1", method = EMethod.Put,
            contentTemplate = json()
                .set("confirmation_status", "%2")
                .set("sum", "%3")
                .set("check_id", "%4")
                .set("comment_id", "%5")
                .set("comment", "%6"),
            isRelevantGroup = false
        )
    }
    override fun getPutKicksOrder(): SimpleRequestDynamic = putKicksOrder.value

    /**
     * The array order must match the placeholders: store id, order id, then the five body fields.
     * A null argument still takes its slot, so the later fields do not shift.
     */
    override fun argsPutKicksOrder(storeId: Int, orderId: Int, confirmationStatus: Int?, sum: Double?,
                                   checkId: String?, commentId: Int?, comment: String?): Array<Any?> =
        arrayOf(storeId, orderId, confirmationStatus, sum, checkId, commentId, comment)

    /**
     * This is the batch form of putKicksOrder: the store id goes in the path, and the whole id
     * list fills %1 in the body.
     */
    private val putKicksOrders = lazy {
        SimpleRequestDynamic(
            "ModerateReceiptApi_PutKicksOrders", "kicks/%0/orders", method = EMethod.Put,
            contentTemplate = json().set("order_ids", "%1").set("confirmation_status", "%2"),
            isRelevantGroup = false
        )
    }
    override fun getPutKicksOrders(): SimpleRequestDynamic = putKicksOrders.value

    /**
     * orderIds is passed as one element, so the whole list fills %1 and only three placeholders
     * are used.
     */
    override fun argsPutKicksOrders(storeId: Int, orderIds: ArrayList<Int>, confirmationStatus: Int): Array<Any?> =
        arrayOf(storeId, orderIds, confirmationStatus)

    private val cashbackStatuses = lazy {
        SimpleRequestDynamic("ModerateReceiptApi_CashbackStatuses", "kicks/cashback/statuses")
    }
    override fun getCashbackStatuses(): SimpleRequestDynamic = cashbackStatuses.value

    /** Args: store id, the confirmation status the answers are for. */
    private val cashbackReplies = lazy {
        // %1 is a query parameter, so the confirmation status is sent in the URL, not in a body.
        SimpleRequestDynamic("ModerateReceiptApi_CashbackReplies", "kicks/%0/cashback/replies?confirmation_status=%1")
    }
    override fun getCashbackReplies(): SimpleRequestDynamic = cashbackReplies.value
}

/*
 * Lists the buyers of one order as friend rows; the order id fills both the in-app url and the
 * single argument of the buyers request.
 */
package com.session.friends.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.interfaces.getCoreUiItemFriend
import com.session.friends.api.FriendsApi

/**
 * The buyers of the order of orderId.
 */
@SuppressLint("ViewConstructor")
class UIScreenBuyersByOrder(context: Context, orderId: Int) :
    BaseUIScreenFriends(context, "buyers", "/buyers/order/$orderId") {
    init {
        setList(FriendsApi.buyersByOrder, getCoreUiItemFriend().SubtypeCardFriend, orderId)
    }
}

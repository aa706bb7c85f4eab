package com.session.core.interfaces;

import androidx.annotation.Nullable;

import com.session.core.api.SimpleRequestDynamic;

import java.util.ArrayList;

/**
 * Moderating receipts (kicks orders) of a store.
 */
public interface IModerateReceiptApi {
    /**
     * A receipt order (args: store id, order id).
     */
    SimpleRequestDynamic getGetKicksOrder();

    /**
     * Decides on one order (see argsPutKicksOrder).
     */
    SimpleRequestDynamic getPutKicksOrder();

    /**
     * A null confirmation status only recalculates the order's totals.
     */
    Object[] argsPutKicksOrder(int storeId, int orderId, @Nullable Integer confirmationStatus, @Nullable Double sum,
                               @Nullable String checkId, @Nullable Integer commentId, @Nullable String comment);

    /**
     * Decides on several orders of a store (see argsPutKicksOrders).
     */
    SimpleRequestDynamic getPutKicksOrders();

    Object[] argsPutKicksOrders(int storeId, ArrayList<Integer> orderIds, int confirmationStatus);

    SimpleRequestDynamic getCashbackStatuses();

    /**
     * The ready answers to a receipt's buyer.
     */
    SimpleRequestDynamic getCashbackReplies();
}

package com.session.core.interfaces;

import com.session.core.api.SimpleRequestDynamic;

/**
 * Stores: their showcase (categories, folders, goods), settings, balances and history.
 */
public interface IMarketApi {
    /**
     * A store (arg: store id).
     */
    SimpleRequestDynamic getGetStore();

    SimpleRequestDynamic getPostMarketStoreSettings();

    Object[] getArgsForMarketStoreSettingsV2(int storeId, boolean isSubscribe);

    SimpleRequestDynamic getMarketShowcaseCategories();

    SimpleRequestDynamic getMarketShowcaseCategoriesTree();

    SimpleRequestDynamic getCreateCategory();

    SimpleRequestDynamic getEditCategory();

    SimpleRequestDynamic getDeleteCategory();

    /**
     * A goods item (arg: goods id).
     */
    SimpleRequestDynamic getGetGoods();

    SimpleRequestDynamic getCreateGoods();

    SimpleRequestDynamic getUpdateGoods();

    /**
     * The visibility options of goods.
     */
    SimpleRequestDynamic getVisibilities();

    /**
     * The buyers of an order (see ArgsGetCustomersByOrder).
     */
    SimpleRequestDynamic getGetCustomersByOrder();

    Object[] ArgsGetCustomersByOrder(int orderId);

    /**
     * The store balances (args: store id or null, currency id).
     */
    SimpleRequestDynamic getBalances();

    /**
     * Moves money between two stores' accounts (see transferArgs).
     */
    SimpleRequestDynamic getTransfer();

    Object[] transferArgs(int writeOffStoreId, int creditToStoreId, int currencyId, double amount);

    SimpleRequestDynamic getHistory();

    SimpleRequestDynamic getHistoryAll();

    /**
     * One history operation (arg: its id).
     */
    SimpleRequestDynamic getHistoryDetails();
}

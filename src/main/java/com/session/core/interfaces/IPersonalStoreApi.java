package com.session.core.interfaces;

import com.session.core.api.SimpleRequestDynamic;

/**
 * The user's own stores.
 */
public interface IPersonalStoreApi {
    SimpleRequestDynamic getGetPersonalStore();

    /**
     * One store (arg: store id).
     */
    SimpleRequestDynamic getGetPersonalStoreById();

    SimpleRequestDynamic getCreatePersonalStore();

    SimpleRequestDynamic getEditPersonalStoreById();

    /**
     * The stores' counters (receipts to moderate and the like).
     */
    SimpleRequestDynamic getGetPersonalStoreCounts();
}

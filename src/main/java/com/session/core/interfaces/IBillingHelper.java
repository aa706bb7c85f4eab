package com.session.core.interfaces;

import androidx.annotation.Nullable;

import com.session.core.api.SimpleRequestDynamic;

/**
 * The user's paid subscription. A Java interface: its callers read the getters both as
 * properties and as methods.
 */
public interface IBillingHelper {
    boolean hasSubscription();

    /**
     * Null when subscriptions are not sold in this app.
     */
    @Nullable
    ISubscriptionHelper getSubscriptionHelper();

    /**
     * The request of the subscription's state ("budget_amount" and the like); null without one.
     */
    @Nullable
    SimpleRequestDynamic getSubscriptionApi();
}

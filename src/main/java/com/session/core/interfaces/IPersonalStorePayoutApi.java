package com.session.core.interfaces;

import com.session.core.api.SimpleRequestDynamic;

/**
 * Payouts from the user's own stores.
 */
public interface IPersonalStorePayoutApi {
    SimpleRequestDynamic getPayoutOptions();
}

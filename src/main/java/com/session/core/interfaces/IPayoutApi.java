package com.session.core.interfaces;

import com.session.core.api.SimpleRequestDynamic;

/**
 * Payouts to the user.
 */
public interface IPayoutApi {
    SimpleRequestDynamic getPayoutOptions();
}

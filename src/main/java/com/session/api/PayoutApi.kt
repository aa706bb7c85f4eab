package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IPayoutApi

class PayoutApi : IPayoutApi {
    /** The user's accounts and their payout methods (arg: currency id). */
    private val payoutOptions = lazy {
        SimpleRequestDynamic("PayoutApi_PayoutOptions", "payout/options?currency_id=%0")
    }
    override fun getPayoutOptions(): SimpleRequestDynamic = payoutOptions.value
}

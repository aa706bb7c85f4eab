package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IPersonalStorePayoutApi

class PersonalStorePayoutApi : IPersonalStorePayoutApi {
    /** The user's stores with their balances and payout methods (arg: currency id). */
    private val payoutOptions = lazy {
        SimpleRequestDynamic("PersonalStorePayoutApi_PayoutOptions", "market/personal-store/payout-options?currency_id=%0")
    }
    override fun getPayoutOptions(): SimpleRequestDynamic = payoutOptions.value
}

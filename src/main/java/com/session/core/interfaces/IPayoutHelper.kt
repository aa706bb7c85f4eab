package com.session.core.interfaces

import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.DataResultDynamic

/**
 * Payouts: their options request and the currency the user picked.
 */
interface IPayoutHelper {
    fun getRequestPayoutOptionsV2(): SimpleRequestDynamic

    /**
     * The saved payout currency, else the default one of the user's country; null when none.
     */
    fun getSelectedCurrency(): DataResultDynamic?
}

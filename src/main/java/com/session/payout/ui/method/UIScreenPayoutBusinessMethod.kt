package com.session.payout.ui.method

import android.content.Context
import com.session.core.interfaces.api
import com.garraria.updater.Request
import com.garraria.updater.list

/**
 * The payout methods of a store's account in one currency ("/payout/business/%d/%d"), from the
 * payout options of the user's stores: a store lists its accounts under "balances", or is one
 * account itself.
 */
class UIScreenPayoutBusinessMethod(context: Context, storeId: Int, currencyId: Int) : UIScreenPayoutMethod(
    context,
    api.personalStorePayoutApi.payoutOptions,
    Request.Args(currencyId),
    "/payout/business/$storeId/$currencyId",
    { data ->
        data.createList("id", "items", null).firstOrNull { it.getInteger(null, "id") == storeId }?.let { store ->
            store.list("balances")?.firstOrNull { it.getInteger(null, "currencyId") == currencyId } ?: store
        }
    }
)

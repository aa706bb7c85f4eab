package com.session.market.api

import com.session.core.api.SimpleRequestDynamic

/**
 * What the buyer can pay a store's order with besides money (arg: store id): the payout that can
 * be spent ("canPayout", in "currency") and the rate of the store's currency to KICKS
 * ("rate_to_kicks").
 */
object RequestPayoutMarketOptions : SimpleRequestDynamic(
    name = "RequestPayoutMarketOptions",
    apiMethodName = "market/%0/payout-options",
    isRelevantGroup = false
)

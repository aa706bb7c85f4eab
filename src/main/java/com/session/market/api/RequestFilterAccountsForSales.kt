package com.session.market.api

import com.session.core.api.SimpleRequestDynamic

/**
 * The accounts an order can be made for, found by the text typed (arg: the text); each has its
 * "fio" and "member_id".
 */
object RequestFilterAccountsForSales : SimpleRequestDynamic(
    name = "RequestFilterAccountsForSales",
    apiMethodName = "market/accounts-for-sales?search=%0",
    isRelevantGroup = false
)

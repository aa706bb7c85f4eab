package com.session.payout.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleRequestDynamic

object PayoutApi {
    /**
     * The user's payout operations, newest first, by pages. Args: currency id, date from and date
     * to ("yyyy-MM-dd"), search query; any of them may be null (sent empty).
     */
    @JvmStatic
    val history: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "PayoutApi_History",
            apiMethodName = "payout/history?currency_id=%0&date_from=%1&date_to=%2&query=%3",
            isAuthorize = true,
            argsCount = 4,
            colbaser = LimitOffsetListColbaser()
        )
    }
}

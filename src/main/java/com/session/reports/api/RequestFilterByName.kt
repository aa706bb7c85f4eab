package com.session.reports.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleRequestDynamic
import com.session.reports.ui.UIItemFilterAccount
import com.garraria.updater.ListVisualizer

/**
 * The accounts (partners) whose name matches the query (arg 0; null gives all), by pages. A row
 * has the account's "id" and "name", and "user" with the id of its user when it has one.
 */
object RequestFilterByName : SimpleRequestDynamic(
    name = "RequestFilterByName",
    apiMethodName = "reports/accounts?name=%0",
    isRelevantGroup = false,
    argsCount = 1,
    colbaser = LimitOffsetListColbaser()
) {
    init {
        ListVisualizer.Register(name) { context -> UIItemFilterAccount(context) }
    }
}

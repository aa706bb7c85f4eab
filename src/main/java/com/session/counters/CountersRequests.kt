@file:JvmName("CountersRequests")

package com.session.counters

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.Api
import com.garraria.EventsUtils
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.garraria.updater.int

/*
 * The menu counts (users/menu-counts: {"<key>": <number of new items>, ...}) tell how many items
 * of a list are new. A request's list is tied to a counter here: its new rows are marked, and the
 * counts are loaded again once the list was seen (the server clears a counter then).
 */

private fun SimpleRequestDynamic.onEachSuccess(action: (Request.RequestResponse<DataResultDynamic>) -> Unit) {
    val request = this
    EventsUtils.Bind { id, data ->
        if (id != null && request.hasOKEvent(id) && data is Request.RequestResponse<*>) {
            action(request.getResultFromParam(data))
        }
    }
}

/** The stored count of new items of the counter [key]; 0 when none is known. */
private fun storedCount(key: String): Int = Api.userApi.menuCounts.getCacheData()?.int(key) ?: 0

/**
 * After each successful answer for which [condition] holds, the menu counts are loaded again when
 * one of the counters [keys] still shows new items.
 */
fun SimpleRequestDynamic.setupAfterRequestUpdateCounters(
    vararg keys: String,
    condition: (Request.RequestResponse<DataResultDynamic>) -> Boolean = { true }
) {
    onEachSuccess { response ->
        if (condition(response) && keys.any { storedCount(it) > 0 }) {
            Api.userApi.menuCounts.Send()
        }
    }
}

/**
 * [finder] names the counter whose count is the number of new rows at the top of an answer (null:
 * none). Those rows get "new" = true and "counter_key" = the key, as rows the server marks itself.
 * Runs before the counts are loaded again, so the count is the one the user has not seen yet.
 */
fun SimpleRequestDynamic.setupNewDataFinder(finder: (Request.RequestResponse<DataResultDynamic>) -> String?) {
    val request = this
    onEachSuccess { response ->
        val key = finder(response) ?: return@onEachSuccess
        val count = storedCount(key)
        if (count <= 0) return@onEachSuccess
        request.getList(*response.args)
            .filterIsInstance<DataResultDynamic.DataItemDynamic>()
            .take(count)
            .forEach {
                it.setBoolean(true, "new")
                it.setString(key, "counter_key")
            }
    }
}

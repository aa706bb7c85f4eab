package com.session.support.api

import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.Request

/**
 * The user's support tickets ("items": id, category, status_id, last message), found by a text;
 * an empty text lists them all.
 */
object RequestSupportTickets : SimpleRequestDynamic(
    name = "RequestSupportTickets",
    apiMethodName = "support/tickets?search=%0"
) {
    fun Args(search: String): Array<Any> = Request.Args(search)
}

// Stand-in for Parse LiveQuery's client: reports, on the main thread, each save or deletion in the in-memory Parse store that concerns a subscribed query.
package com.parse.livequery

import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseStore
import java.util.concurrent.CopyOnWriteArrayList

class ParseLiveQueryClient private constructor() {
    private val subscriptions = CopyOnWriteArrayList<SubscriptionHandling<*>>()

    init {
        // Only saves and deletions made through this process's in-memory store are reported,
        // unlike the real client, which hears of changes from any device through the LiveQuery
        // server.
        ParseStore.addListener { className, objectId, before, after ->
            for (subscription in subscriptions) {
                if (subscription.query.className != className) continue
                val matched = before != null && subscription.query.matches(before)
                val matches = after != null && subscription.query.matches(after)
                val event = when {
                    after == null -> if (matched) SubscriptionHandling.Event.DELETE else null
                    before == null -> if (matches) SubscriptionHandling.Event.CREATE else null
                    matched && matches -> SubscriptionHandling.Event.UPDATE
                    matches -> SubscriptionHandling.Event.ENTER
                    matched -> SubscriptionHandling.Event.LEAVE
                    else -> null
                } ?: continue
                val obj = ParseObject.fromRow<ParseObject>(className, objectId, after ?: before!!)
                ParseStore.onMain { subscription.deliver(event, obj) }
            }
        }
    }

    fun <T : ParseObject> subscribe(query: ParseQuery<T>): SubscriptionHandling<T> {
        val subscription = SubscriptionHandling(query)
        subscriptions += subscription
        return subscription
    }

    fun <T : ParseObject> unsubscribe(query: ParseQuery<T>) {
        subscriptions.removeAll { it.query === query }
    }

    /** The store is in this process: there is no connection to make. */
    fun connectIfNeeded() {}

    object Factory {
        @JvmStatic
        fun getClient() = ParseLiveQueryClient()
    }
}

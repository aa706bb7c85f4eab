// Stand-in for Parse LiveQuery's SubscriptionHandling: hands the events of one subscribed query to its callbacks.
package com.parse.livequery

import com.parse.ParseObject
import com.parse.ParseQuery
import java.util.concurrent.CopyOnWriteArrayList

class SubscriptionHandling<T : ParseObject> internal constructor(internal val query: ParseQuery<T>) {
    private val callbacks = CopyOnWriteArrayList<HandleEventsCallback<T>>()

    fun handleEvents(callback: HandleEventsCallback<T>): SubscriptionHandling<T> {
        callbacks += callback
        return this
    }

    internal fun deliver(event: Event, obj: ParseObject) {
        @Suppress("UNCHECKED_CAST")
        callbacks.forEach { it.onEvents(query, event, obj as T) }
    }

    /** CREATE: a new matching object; ENTER/LEAVE: an object starts or stops matching; UPDATE: a matching object changed; DELETE: a matching object was deleted. */
    enum class Event { CREATE, ENTER, UPDATE, LEAVE, DELETE }

    fun interface HandleEventsCallback<T : ParseObject> {
        fun onEvents(query: ParseQuery<T>, event: Event, obj: T)
    }
}

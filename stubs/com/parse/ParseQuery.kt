// Stand-in for Parse's ParseQuery: finds objects of a class in the in-memory Parse store by conditions on their fields.
package com.parse

import java.util.Date

class ParseQuery<T : ParseObject>(val className: String) {
    private val conditions = ArrayList<(Map<String, Any>) -> Boolean>()

    /** A null [value] matches objects without the field. */
    fun whereEqualTo(key: String, value: Any?) = where { row -> same(row[key], value) }

    fun whereLessThanOrEqualTo(key: String, value: Any?) = where { row -> (compare(row[key], value) ?: 1) <= 0 }

    fun whereGreaterThanOrEqualTo(key: String, value: Any?) = where { row -> (compare(row[key], value) ?: -1) >= 0 }

    private var limit = -1
    private var skip = 0

    /** At most [limit] objects are found; -1 for no limit. */
    fun setLimit(limit: Int): ParseQuery<T> {
        this.limit = limit
        return this
    }

    /** The first [skip] matching objects are left out. */
    fun setSkip(skip: Int): ParseQuery<T> {
        this.skip = skip
        return this
    }

    private val order = ArrayList<String>()

    /** Sorts what is found by [key], ascending; createdAt is the order the objects were created in. */
    fun orderByAscending(key: String): ParseQuery<T> {
        synchronized(order) { order.clear(); order += key }
        return this
    }

    /** Sorts by [key] where the keys before it tie. */
    fun addAscendingOrder(key: String): ParseQuery<T> {
        synchronized(order) { order += key }
        return this
    }

    /** Finds on the calling thread. */
    fun find(): List<T> = sorted(ParseStore.find(this)).drop(skip).let { if (limit >= 0) it.take(limit) else it }

    private fun sorted(found: List<T>): List<T> {
        val keys = synchronized(order) { order.toList() }
        return found.withIndex().sortedWith { a, b ->
            keys.firstNotNullOfOrNull { key -> compare(sortValue(a, key), sortValue(b, key))?.takeIf { it != 0 } } ?: 0
        }.map { it.value }
    }

    // The store finds objects in the order they were created.
    private fun sortValue(found: IndexedValue<T>, key: String): Any? = when (key) {
        "createdAt" -> found.index
        "objectId" -> found.value.objectId
        else -> found.value.get(key)
    }

    private fun where(condition: (Map<String, Any>) -> Boolean): ParseQuery<T> {
        synchronized(conditions) { conditions += condition }
        return this
    }

    internal fun matches(row: Map<String, Any>) = synchronized(conditions) { conditions.all { it(row) } }

    /** Tells [callback] on the main thread. */
    fun findInBackground(callback: FindCallback<T>) {
        val found = find()
        ParseStore.onMain { callback.done(found, null) }
    }

    /** Tells [callback] on the main thread; finding nothing is an OBJECT_NOT_FOUND error. */
    fun getFirstInBackground(callback: GetCallback<T>) {
        val first = find().firstOrNull()
        val error = if (first == null) ParseException(ParseException.OBJECT_NOT_FOUND, "no results found for query") else null
        ParseStore.onMain { callback.done(first, error) }
    }

    companion object {
        @JvmStatic
        fun <T : ParseObject> getQuery(className: String) = ParseQuery<T>(className)

        private fun same(a: Any?, b: Any?) = when {
            a is Number && b is Number -> a.toDouble() == b.toDouble()
            a is ParseObject && b is ParseObject -> a.className == b.className && a.objectId != null && a.objectId == b.objectId
            else -> a == b
        }

        /** Numbers, strings and dates compare; anything else doesn't (null). */
        private fun compare(a: Any?, b: Any?): Int? = when {
            a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
            a is String && b is String -> a.compareTo(b)
            a is Date && b is Date -> a.compareTo(b)
            else -> null
        }
    }
}

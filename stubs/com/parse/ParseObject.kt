// Stand-in for Parse's ParseObject: an object of a Parse class whose fields are saved to, and deleted from, the in-memory Parse store.
package com.parse

open class ParseObject(val className: String) {
    private val fields = LinkedHashMap<String, Any>()

    /** Null until the object is first saved. */
    var objectId: String? = null
        internal set

    /** Null values are refused, as by the SDK. */
    fun put(key: String, value: Any?) {
        requireNotNull(value) { "value may not be null." }
        synchronized(fields) { fields[key] = value }
    }

    fun get(key: String): Any? = synchronized(fields) { fields[key] }

    fun getString(key: String) = get(key) as? String

    fun keySet(): Set<String> = synchronized(fields) { fields.keys.toSet() }

    /** Kept as the "ACL" field, as by the SDK. */
    var acl: ParseACL?
        get() = get("ACL") as? ParseACL
        set(value) {
            synchronized(fields) { if (value == null) fields.remove("ACL") else fields["ACL"] = value }
        }

    /** The same as [acl]: Kotlin callers of the SDK's getACL/setACL use both names. */
    var ACL: ParseACL?
        get() = acl
        set(value) {
            acl = value
        }

    internal fun snapshot(): Map<String, Any> = synchronized(fields) { HashMap(fields) }

    internal fun values(): List<Any> = synchronized(fields) { fields.values.toList() }

    /** Saves on the calling thread; throws ParseException when a file it holds can't be read. */
    fun save() = ParseStore.save(this)

    fun saveInBackground() = saveInBackground(null)

    /** Saves, then tells [callback] on the main thread. */
    fun saveInBackground(callback: SaveCallback?) {
        val error = try {
            save()
            null
        } catch (e: ParseException) {
            e
        }
        callback?.let { ParseStore.onMain { it.done(error) } }
    }

    /** The store is always at hand, so this saves at once. */
    fun saveEventually() = saveInBackground(null)

    companion object {
        @JvmStatic
        fun <T : ParseObject> deleteAllInBackground(objects: List<T>) {
            objects.forEach { ParseStore.delete(it) }
        }

        /** A fresh object holding a stored row, as a query returns it. */
        internal fun <T : ParseObject> fromRow(className: String, objectId: String, row: Map<String, Any>): T {
            val obj = if (className == ParseUser.CLASS_NAME) ParseUser() else ParseObject(className)
            synchronized(obj.fields) { obj.fields.putAll(row) }
            obj.objectId = objectId
            @Suppress("UNCHECKED_CAST")
            return obj as T
        }
    }
}

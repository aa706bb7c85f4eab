package com.garraria

/**
 * Hash of a list of values, for item ids and change ids: equal values give equal hashes. Classes
 * count by name, arrays and collections by content.
 */
object FormHashCalculator {

    @JvmStatic
    fun Get(vararg values: Any?): Int {
        var hash = 1
        for (value in values) hash = 31 * hash + hashOf(value)
        return hash
    }

    /** The hash of the receiver followed by the values. */
    @JvmStatic
    @JvmName("GetWith")
    fun Any?.Get(vararg values: Any?): Int = 31 * hashOf(this) + FormHashCalculator.Get(*values)

    private fun hashOf(value: Any?): Int = when (value) {
        null -> 0
        is Class<*> -> value.name.hashCode()
        is Array<*> -> value.contentDeepHashCode()
        is IntArray -> value.contentHashCode()
        is LongArray -> value.contentHashCode()
        is DoubleArray -> value.contentHashCode()
        is FloatArray -> value.contentHashCode()
        is BooleanArray -> value.contentHashCode()
        is ByteArray -> value.contentHashCode()
        is CharArray -> value.contentHashCode()
        is CharSequence -> value.toString().hashCode()
        else -> value.hashCode()
    }
}

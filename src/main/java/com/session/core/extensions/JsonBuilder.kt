package com.session.core.extensions

import com.garraria.updater.DataResultDynamic
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds a JSON object by chained calls. [obj] and [array] add a nested object or array and make
 * it the current one; [set] and [addAll] write into the current one; [toString] is the whole
 * document from the root.
 */
class JsonBuilder {
    val root = JSONObject()
    private var current: Any = root

    /**
     * Sets a field of the current object; null is written as JSON null, a nested builder or a
     * DataResultDynamic as its object.
     */
    fun set(name: String, value: Any?): JsonBuilder {
        (current as JSONObject).put(name, toJsonValue(value))
        return this
    }

    fun obj(name: String): JsonBuilder {
        val child = JSONObject()
        (current as JSONObject).put(name, child)
        current = child
        return this
    }

    fun array(name: String): JsonBuilder {
        val child = JSONArray()
        (current as JSONObject).put(name, child)
        current = child
        return this
    }

    /**
     * Appends the values to the current array.
     */
    fun addAll(values: Collection<Any?>): JsonBuilder {
        val array = current as JSONArray
        values.forEach { array.put(toJsonValue(it)) }
        return this
    }

    private fun toJsonValue(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is JsonBuilder -> value.root
        is DataResultDynamic -> value.bodyJson
        else -> JSONObject.wrap(value) ?: value.toString()
    }

    override fun toString(): String = root.toString()
}

fun json(): JsonBuilder = JsonBuilder()

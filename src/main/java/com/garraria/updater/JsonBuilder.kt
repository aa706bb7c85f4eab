package com.garraria.updater

import org.json.JSONObject

/**
 * Builds a JSON object for a request body: JsonBuilder.create().set("key", value).toString().
 * A null value is written as JSON null; a JsonBuilder or DataResultDynamic value as its object.
 */
class JsonBuilder private constructor() {
    private val json = JSONObject()

    fun set(key: String, value: Any?): JsonBuilder {
        json.put(key, when (value) {
            null -> JSONObject.NULL
            is JsonBuilder -> value.json
            is DataResultDynamic -> value.bodyJson
            else -> JSONObject.wrap(value) ?: value.toString()
        })
        return this
    }

    override fun toString(): String = json.toString()

    companion object {
        @JvmStatic
        fun create() = JsonBuilder()
    }
}

/*
 * Bridges Parse background finds into Deferred results and turns Parse objects, files and lists
 * into JSON. Find helpers launch in GlobalScope on the main dispatcher and suspend until the
 * callback resumes them. Lists become arrays of per-object JSON; file fields become name/url
 * objects.
 */
package com.session.parse

import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlin.coroutines.suspendCoroutine

/**
 * The query error is returned in the pair, not thrown.
 */
fun <T : ParseObject> ParseQuery<T>.findAsync(): Deferred<Pair<List<T>?, Exception?>?> = GlobalScope.async(Dispatchers.Main) {
    return@async suspendCoroutine<Pair<List<T>?, Exception?>?> { continuation -> findInBackground(FindAsyncCallback(continuation)) }
}

/**
 * Awaiting this rethrows the query's ParseException.
 */
fun <T : ParseObject> ParseQuery<T>.findWithErrorAsync(): Deferred<List<T>?> = GlobalScope.async(Dispatchers.Main) {
    return@async suspendCoroutine<List<T>?> { continuation -> findInBackground(FindWithErrorCallback(continuation)) }
}

fun List<ParseObject>.toJsonArray(): JSONArray {
    val jsonArray = JSONArray()
    forEach { jsonArray.put(it.toJsonObject()) }
    return jsonArray
}

fun ParseFile.toJsonObject(): JSONObject {
    val jo = JSONObject()
    jo.put("name", name)
    jo.put("url", url)
    return jo
}

fun ParseObject.toJsonObject(): JSONObject {
    val jo = JSONObject()
    keySet().forEach {
        try {
            // ACL is never copied; a key that fails to read or put is only logged.
            if (it != "ACL") {
                val value = get(it)
                if (value is ParseFile) jo.put(it, value.toJsonObject())
                else jo.put(it, value)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
    // id is objectId's hash code.
    jo.put("id", objectId.hashCode())
    jo.put("objectId", objectId)
    return jo
}

fun List<ParseObject>.toJsonObject(): JSONObject {
    val jo = JSONObject()
    jo.put("items", toJsonArray())
    return jo
}

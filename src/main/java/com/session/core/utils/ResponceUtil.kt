/*
 * Turns failed request results into user-facing error text. GetError is the entry point: it tries
 * a RequestResponse, then a bare ResponceData, then a raw JSON string, and otherwise returns the
 * generic "error" resource. HTTP results go through TryRetrieveErrorMessage, which picks a message
 * by status code before it parses the body with TryRetrieveFromJSON. isOnline decides between the
 * connection message and the offline message.
 */
package com.session.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import com.session.core.extensions.getStr
import com.session.core.extensions.getStringOrNull
import com.garraria.AppContext
import com.garraria.AppResources
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.BaseDataMultiRequest
import com.garraria.updater.DataMultiRequest
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request.RequestResponse
import com.garraria.updater.ResponceData

object ResponceUtil {

	/**
	 * Unwraps the payload by its type, and a multi-request result uses its first ResponceData
	 * entry. If no message is found, the result is the generic error string.
	 */
	private fun GetErrorFromResponce(c: RequestResponse<*>?): String? {
		if (c == null) return null
		val data = c.data
		var error: String? = null
		if (data is DataMultiRequest) {
			val results = data.results
			// Only the first response entry is inspected
			if (results != null)
				for (responce in results)
					if (responce != null && responce is ResponceData) {
						error = TryRetrieveErrorMessage(responce as ResponceData)
						break
					}
		} else if (data is BaseDataMultiRequest) error = data.error
		else if (data is ResponceData) error = TryRetrieveErrorMessage(data as ResponceData)

		if (error == null) error = AppResources.getStr("error")
		return error
	}

	/**
	 * Returns null when the data is HTTP-OK. Codes of 600 and above are checked before the broader
	 * 500 branch, so they get connection messages instead of server ones. For example, 503 with
	 * codeMessage "Unavailable" yields the server_error text, a newline, then "503: Unavailable".
	 */
	private fun TryRetrieveErrorMessage(data: ResponceData?): String? {
		if (data == null) return null
		if (!data.isHttpOk()) {
			// For dynamic results, the body is replaced by the object's string form before it is
			// parsed below.
			if (data is DataResultDynamic)
				(data as DataResultDynamic).body = data.toString()
			if (data.code_raw != null && data.code_raw == 429) return getStr("error_captcha")
			else if (data.code_raw >= 600)
				return if (data.error != null && data.error!!.isNotEmpty()) data.error
				else if (isOnline()) getStr("error_connection")
				else getStr("no_internet")
			else if (data.code_raw != null && data.code_raw == 502) return getStr("err_502_text")
			else if (data.code_raw >= 500)
				return if (data.codeMessage != null)
					"${getStr("server_error")}\n${data.code_raw}: ${data.codeMessage}"
				else getStr("server_error")
			// Other failing codes try the JSON body first, then data.error, then the generic text
			// with the code and message.
			var error = data.body.TryRetrieveFromJSON()
			if (error == null) error = data.error
			if (error == null || error.isEmpty())
				error = if (data.codeMessage != null) "${getStr("error")}\n${data.code_raw}: ${data.codeMessage}" else getStr("error")
			return error
		}
		return null
	}

	/**
	 * Once a RequestResponse yields text, the later branches are skipped. A String argument is
	 * treated as a JSON error body.
	 */
	fun GetError(o: Any?): String {
		var error: String?
		val c = if (o is RequestResponse<*>) o as RequestResponse<*> else null
		error = if (c == null) null else GetErrorFromResponce(c)
		if (error == null) {
			val data = if (o is ResponceData) o as ResponceData else null
			error = if (data == null) null else TryRetrieveErrorMessage(data)
		}
		if (error == null) {
			val jsonstr = if (o is String) o else null
			if (jsonstr != null) error = jsonstr.TryRetrieveFromJSON()
			if (error == null) error = AppResources.getStr("error")
		}
		return error
	}

	/**
	 * A JSON string value is returned as it is, and an array gives its first element. Any
	 * exception is logged and yields null.
	 */
	fun String?.TryRetrieveFromJSON(): String? {
		try {
			var jo: JSONObject
			// Wrap the text so that any JSON value (string, array or object) can be parsed
			val o = JSONObject("{\"responce\":$this}").get("responce")
			if (o is JSONObject) jo = (o as JSONObject)
			else if (o is String)
				return o
			else if (o is JSONArray)
				return (o as JSONArray).getString(0)
			else return null

			// Keys are probed in this order, and each failed lookup is swallowed:
			// error_description (string, then array), error.message, error (array, then string),
			// status, message.
			var error: String? = null
			try {
				error = jo.getString("error_description")
			} catch (e: Throwable) {
			}
			if (error == null) try {
				error = jo.getJSONArray("error_description").getString(0)
			} catch (e: Throwable) {
			}
			if (error == null) try {
				error = jo.getJSONObject("error").getString("message")
			} catch (e: Throwable) {
			}
			if (error == null) try {
				error = jo.getJSONArray("error").getString(0)
			} catch (e: Throwable) {
			}
			if (error == null) try {
				error = jo.getString("error")
			} catch (e: Throwable) {
			}
			if (error == null) try {
				error = jo.getString("status")
			} catch (e: Throwable) {
			}
			if (error == null) try {
				error = jo.getString("message")
			} catch (e: Throwable) {
			}
			var ret = error?.notNullTextString()
			if (ret != null) return ret
			// If no known key matched, the first key whose value is a string, or an array with a
			// first element, is reported as "name: value". For example, {"email":["taken"]} gives
			// "email: taken" plus a newline, and the break keeps it to one entry.
			val builder = StringBuilder()
			val names = jo.names()
			val len = names.length()
			if (len > 0) {
				var i = 0
				while (i < len) {
					val param_name = names.getString(i)
					val so: Any? = jo.get(param_name)
					val param_array = if (so is JSONArray) so else null
					var param_value = if (param_array == null) null else param_array.getStringOrNull(0)
					if (param_value == null) param_value = jo.getStringOrNull(param_name)
					ret = param_value?.notNullTextString()
					if (ret != null) {
						builder.append(param_name)
						builder.append(": ")
						builder.append(ret)
						builder.append("\n")
						break
					}
					++i
				}
			}

			return if (builder.isNotEmpty()) builder.toString() else null
		} catch (e: Exception) {
			e.printStackTrace()
			return null
		}

	}

	/**
	 * Maps the literal words null and NULL to Kotlin null, so they are never shown as messages.
	 */
	fun String.notNullTextString(): String? {
		if (this == "null" || this == "NULL") return null
		return this
	}

	/**
	 * Returns false when there is no active network.
	 */
	@SuppressLint("MissingPermission")
	fun isOnline(): Boolean {

		val cm = (AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

		return cm != null && cm.isConnectedOrConnecting()
	}
}

/*
 * Base for dynamic JSON requests. sendSync registers a per-request timeout, then loads the URL,
 * method and container supplied by the subclass. It rebuilds the response through initAsNew from
 * the parsed body text. Subclasses may override the timeout and the token choice. Implementing
 * ICustomBody replaces the server's body text before parsing. Error responses fall back through
 * looser JSON wrappings until one parses.
 */
package com.session.core.api

import com.session.core.Core
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.BaseRequestDynamic
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod

abstract class RequestDynamic : BaseRequestDynamic {

    constructor() : super()

    constructor(name: String) : super(name)

    /**
     * Stored in RequestUtil.timeouts under this request's name before each load. Subclasses
     * override it for longer calls.
     */
    open fun getRequestTimeout(): Int {
        return 15000
    }

    /**
     * Returning false sends the request with a null token, and getAccessToken is then not called.
     */
    open fun hasAccessToken(vararg args: Any): Boolean {
       return true
    }

    open fun getAccessToken(vararg args: Any): String? {
        return Core.token.get()
    }

    interface ICustomBody {

        fun getCustomBody(vararg args: Any):String?

    }

    override fun sendSync(vararg args: Any): DataResultDynamic {
        // The ICustomBody check is a type test made on each send. A non-null custom body is parsed
        // instead of r.body in both the success branch and the error branch.
        val customBody = if (this is ICustomBody) {
            this.getCustomBody(*args)
        } else {
            null
        }
        RequestUtil.timeouts.put(name, getRequestTimeout())
        return RequestUtil.Load(name, DataResultDynamic::class.java, getUrl(*args), getMethod(*args), getContainer(*args), false, { dw ->
            getWholeBody(dw)
        }, { r ->
            val text = customBody ?: r.body
            if (!r.isHttpOk) {
                // Error bodies that are not JSON objects are wrapped into an "error" field
                kotlin.run {
                    try {
                        r.body = null
                        r.initAsNew(JSONObject(text))
                    } catch (e: Exception) {
                        try {
                            r.body = null
                            r.initAsNew(JSONObject("{\"error\":${text}}"))
                        } catch (e1: Exception) {
                            try {
                                r.body = null
                                r.initAsNew(JSONObject("{\"error\":\"${escapeJson(text)}\"}"))
                            } catch (e2: Exception) {
                                try {
                                    r.body = null
                                    r.initAsNew()
                                } catch (e3: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        e.printStackTrace()
                    }
                }
            } else {
                // On success, a body that is not a JSON object, such as a bare array, skips the
                // error wrappings and goes straight to initAsNew().
                try {
                    r.body = null
                    r.initAsNew(JSONObject(text))
                } catch (e: Exception) {
                    try {
                        r.body = null
                        r.initAsNew()
                    } catch (e1: Exception) {
                        e.printStackTrace()
                    }
                    e.printStackTrace()
                }
            }
        }, if (hasAccessToken(*args)) getAccessToken(*args) else null, true)
    }

    private fun escapeJson(s: String?): String {
        val sb = StringBuilder()
        for (c in s.toString()) {
            when (c) {
                '"' -> sb.append("\\\"")
                '\\' -> sb.append("\\\\")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                else -> if (c < ' ') sb.append(String.format("\\u%04x", c.code)) else sb.append(c)
            }
        }
        return sb.toString()
    }

}

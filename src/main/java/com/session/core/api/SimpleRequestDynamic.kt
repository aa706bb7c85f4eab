package com.session.core.api

import android.net.Uri
import com.session.core.CoreConst
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.JsonBuilder
import com.garraria.updater.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * A dynamic API request described by its parameters.
 *
 * The path (apiMethodName, relative to CoreConst.Domain() unless it is a full http address) and the
 * body template (contentTemplate: a JSON text or builder) take the arguments by their index: "%0"
 * is args[0]. A template that is a single "%N" sends args[N] itself as the body; inside JSON a
 * value "%N" becomes args[N] with its type.
 *
 * @param isAuthorize sends the user's token
 * @param colbaser the list behaviour (paging); without one the list is the array "items"
 * @param isRelevantGroup whether the answers are kept in the app's storage (else only in memory)
 * @param argsCount how many leading arguments identify the cached answer (-1 or null: all)
 *
 * Other parameter names of the same settings: tag (name), url (apiMethodName), data, obj_struct
 * and params (contentTemplate), needAuth (isAuthorize), pathArgumentsCount and pageSize
 * (argsCount), loaderControl (isRelevantGroup).
 */
open class SimpleRequestDynamic(
    name: String? = null,
    apiMethodName: String? = null,
    contentTemplate: Any? = null,
    isAuthorize: Boolean = true,
    method: EMethod? = null,
    colbaser: IListColbaser? = null,
    timeout: Int? = null,
    isRelevantGroup: Boolean = true,
    argsCount: Int? = null,
    pathArgumentsCount: Int? = null,
    tag: String? = null,
    url: String? = null,
    data: Any? = null,
    obj_struct: Any? = null,
    params: Any? = null,
    needAuth: Boolean? = null,
    pageSize: Int? = null,
    loaderControl: Boolean? = null,
) : RequestDynamic(name ?: tag ?: "SimpleRequestDynamic"), IListRequest {

    val apiMethodName: String = apiMethodName ?: url ?: ""
    val contentTemplate: Any? = contentTemplate ?: data ?: obj_struct ?: params
    val isAuthorize: Boolean = needAuth ?: isAuthorize
    val method: EMethod = method ?: EMethod.Get
    val colbaser: IListColbaser = colbaser ?: SimpleListColbaser()
    val timeout: Int? = timeout
    val isRelevantGroup: Boolean = loaderControl ?: isRelevantGroup
    private val domainArgsCount: Int = pathArgumentsCount ?: argsCount ?: pageSize ?: -1

    /** A 404 answer counts as a successful empty one. */
    var has404fix = false

    /** Builds the list rows from the arguments instead of the array of the answer. */
    var functionGetList: ((Array<out Any?>) -> ArrayList<*>)? = null

    /** Key of the text shown as the only row when an answer came with no rows. */
    var noDataStringKey: String? = null

    init {
        setArrayName("items", true)
        this.colbaser.request = this
    }

    private fun arg(args: Array<out Any?>, index: Int): Any? = args.getOrNull(index)

    /** The colbaser's hooks take the same arguments (nulls stay in their places). */
    @Suppress("UNCHECKED_CAST")
    private fun nonNull(args: Array<out Any?>): Array<out Any> = args as Array<out Any>

    private val placeholder = Regex("%(\\d+)")

    override fun getUrl(vararg args: Any?): String {
        val path = placeholder.replace(apiMethodName) { m ->
            arg(args, m.groupValues[1].toInt())?.let { Uri.encode(it.toString()) } ?: ""
        }
        val full = if (path.startsWith("http")) path else CoreConst.Domain() + path
        return colbaser.getUrl(full, *nonNull(args))
    }

    override fun getMethod(vararg args: Any?): EMethod = method

    /** The body template filled with the arguments. */
    override fun getContainer(vararg args: Any?): Any? {
        val template = contentTemplate ?: return colbaser.getContainer(null, *nonNull(args))
        val text = template.toString()
        placeholder.matchEntire(text)?.let { return arg(args, it.groupValues[1].toInt()) }
        val filled = try {
            fill(JSONObject(text), args).toString()
        } catch (e: Exception) {
            placeholder.replace(text) { m -> arg(args, m.groupValues[1].toInt())?.toString() ?: "" }
        }
        return colbaser.getContainer(filled, *nonNull(args))
    }

    private fun fill(value: Any?, args: Array<out Any?>): Any? = when (value) {
        is JSONObject -> JSONObject().also { result ->
            for (key in value.keys()) result.put(key, fill(value.opt(key), args))
        }
        is JSONArray -> JSONArray().also { result ->
            for (i in 0 until value.length()) result.put(fill(value.opt(i), args))
        }
        is String -> {
            val whole = placeholder.matchEntire(value)
            if (whole != null) toJson(arg(args, whole.groupValues[1].toInt()))
            else placeholder.replace(value) { m -> arg(args, m.groupValues[1].toInt())?.toString() ?: "" }
        }
        else -> value
    }

    private fun toJson(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is DataResultDynamic -> value.bodyJson
        is JsonBuilder, is com.session.core.extensions.JsonBuilder -> JSONObject(value.toString())
        // a list of dynamics (e.g. a receipt's photos): JSONObject.wrap would make each one null
        is Collection<*> -> JSONArray().also { array -> value.forEach { array.put(toJson(it)) } }
        else -> JSONObject.wrap(value) ?: value.toString()
    }

    override fun hasAccessToken(vararg args: Any): Boolean = isAuthorize

    override fun getRequestTimeout(): Int = timeout ?: super.getRequestTimeout()

    override fun getDomainArgsCount(): Int = domainArgsCount

    override fun getCacheType(): Int = CACHE_BY_ARGS

    override fun isNeedSave(vararg args: Any?): Boolean = isRelevantGroup

    override fun sendSync(vararg args: Any): DataResultDynamic {
        val data = super.sendSync(*args)
        if (has404fix && data.code_raw == 404) {
            data.code_raw = 200
            data.initAsNew()
        }
        return colbaser.sendSync(data, *args)
    }

    override fun getList(vararg args: Any?): ArrayList<*> {
        val list = functionGetList?.invoke(args) ?: super.getList(*args)
        val key = noDataStringKey
        if (key != null && list.isEmpty() && hasCache(*args)) return arrayListOf(DataItemNoDataFix(getStr(key)))
        return list
    }

    override fun hasMore(vararg args: Any?): Boolean = colbaser.hasMore(*nonNull(args))

    override fun getUpdateArgs(vararg args: Any?): Array<Any?> = arrayOf(*colbaser.getUpdateArgs(*nonNull(args)))

    override fun getDownUpdateArgs(vararg args: Any?): Array<Any?> = arrayOf(*colbaser.getDownUpdateArgs(*nonNull(args)))

    override fun onMerge(oldData: DataResultDynamic?, response: Request.RequestResponse<DataResultDynamic>): DataResultDynamic =
        if (oldData == null) response.data else colbaser.onMerge(oldData, response)

    override fun onSuccess(response: Request.RequestResponse<DataResultDynamic>) {
        super.onSuccess(response)
        colbaser.onSuccess(response)
    }

    override fun onStorageCreated(storage: SettingHelper.Storage<DataResultDynamic>, vararg args: Any?) {
        super.onStorageCreated(storage, *args)
        colbaser.setupStorage(storage, *nonNull(args))
    }
}

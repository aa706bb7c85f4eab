package com.session.parse.api

import com.parse.ParseObject
import com.parse.ParseQuery
import com.session.parse.Parse
import com.session.parse.toJsonObject
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.RequestList
import kotlinx.coroutines.runBlocking
import org.json.JSONArray

/**
 * The rows of a Parse class as a list ("items"), [limit] rows a page, in the order they were
 * saved; [where] keeps the rows whose field equals the value. A trailing false argument loads the
 * next page onto the cached ones; none, or true, loads from the start.
 */
class RequestParseLimitOffsetDynamic(
    private val table: String,
    private val limit: Int,
    private val where: Pair<String, Any>? = null,
) : RequestList<DataResultDynamic>(
    DataResultDynamic::class.java,
    "RequestParse_" + table + (where?.let { "_${it.first}_${it.second}" } ?: "")
) {

    override fun isNeedSave(vararg args: Any?): Boolean = false

    /** The arguments are only the paging flag: every call is the same list. */
    override fun getDomainArgsCount(): Int = 0

    override fun sendSync(vararg args: Any?): DataResultDynamic {
        runBlocking { Parse.initParseJob.join() }
        val cached = if (args.lastOrNull() == false) getCacheData() else null
        val items = JSONArray()
        cached?.getArray("items")?.let { for (i in 0 until it.length()) items.put(it.get(i)) }
        val rows = ParseQuery<ParseObject>(table)
            .apply { where?.let { whereEqualTo(it.first, it.second) } }
            .orderByAscending("createdAt")
            .addAscendingOrder("objectId")
            .setSkip(items.length())
            .setLimit(limit)
            .find()
        rows.forEach { items.put(it.toJsonObject()) }
        return DataResultDynamic().apply {
            code_raw = 200
            setJSONArray(items, "items")
            setBoolean(rows.size == limit, "hasMore")
        }
    }

    override fun getList(vararg args: Any?): ArrayList<*> =
        getCacheData()?.createList("id", "items", name) ?: ArrayList<Any>()

    override fun hasMore(vararg args: Any?): Boolean = getCacheData()?.getBoolean(false, "hasMore") == true

    override fun getUpdateArgs(vararg args: Any?): Array<Any?> = arrayOf(true)

    override fun getDownUpdateArgs(vararg args: Any?): Array<Any?> = arrayOf(false)
}

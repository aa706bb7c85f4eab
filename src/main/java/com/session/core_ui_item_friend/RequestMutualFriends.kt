/*
 * Describes the GET request for the mutual friends of a set of users. The ids are joined into the
 * users query, and responses are cached and saved. onMerge combines a fresh response with stored
 * data, keyed by each item's id. sendSync stamps every item of a successful response with a time
 * field.
 */
package com.session.core_ui_item_friend

import android.annotation.SuppressLint

import com.session.core.CoreConst
import com.session.core.api.RequestDynamic
import com.garraria.TimeUtils
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.Request

object RequestMutualFriends : RequestDynamic() {
    init {
        setArrayName("items", true)
    }

    private fun getReportsSelectedUrl(selectedIds: HashSet<Int>): String {
        // For example, ids {3, 7} give users=3,7; HashSet order is not specified, so the same set
        // may produce a different order.
        val ids = selectedIds.joinToString(separator = ",") { it.toString() }
        return CoreConst.Domain() + "friends/mutual-friends?users=" + ids
    }

    override fun getUrl(vararg args: Any?): String {
        // The first argument must be a HashSet<Int>; a missing or differently typed argument fails
        // the cast.
        return getReportsSelectedUrl(args.getOrNull(0) as HashSet<Int>)
    }

    override fun getContainer(vararg args: Any?): Any? = null

    override fun getMethod(vararg args: Any?): EMethod = EMethod.Get

    @SuppressLint("UseSparseArrays")
    override fun onMerge(dynamic: DataResultDynamic?, response: Request.RequestResponse<DataResultDynamic>?): DataResultDynamic {
        val firstMap = response?.data?.createMap("id", "items", null)
        val secondMap = dynamic?.createMap("id", "items", null)
        // Stored items are copied first and response items are put over them, so the new item wins
        // on a shared id. For example, stored {1,2} plus response {2,3} gives 1, 2 from the
        // response, and 3.
        val mergedMap = HashMap<Int, DataResultDynamic.DataItemDynamic>(secondMap?:HashMap())
        firstMap?.let { mergedMap.putAll(it) }
        val merged = JSONArray(mergedMap.values.map { JSONObject(it.toString()) })
        val result = DataResultDynamic()
        result.setJSONArray(merged, "items")
        return result
    }

    override fun getRequestTimeout(): Int {
        return 60_000
    }

    override fun getCacheType(): Int = 2

    override fun getDomainArgsCount(): Int = 0

    override fun isNeedSave(vararg args: Any?): Boolean = true

    // Marks every received item with the time the request was started
    @Throws(InterruptedException::class)
    override fun sendSync(vararg args: Any): DataResultDynamic {
        // The time is read before the call, so every item gets the same start time however long
        // the request takes.
        val now = TimeUtils.getNow().time
        val result = super.sendSync(*args)
        if(result.isHttpOk)
            result.itterate("items") { item, _ ->
                item.setLong(now, "time")
                false
            }
        return result
    }
}

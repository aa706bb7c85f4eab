/*
 * Pages a list request with offset and limit query parameters, using a trailing Boolean argument
 * to mark a refresh (true) or a load-more (false). A refresh fetches from offset 0 and keeps the
 * cached tail when the first page matches the cache start by id. A load-more asks from the cached
 * length and appends the rows into the cached data. A stored hasMore flag drives hasMore, and
 * saving and memory trimming cut the list back to one page.
 */
package com.session.core.api

import com.garraria.Logger
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONException
import com.garraria.jsonobj.JSONObject
import com.garraria.setting.SettingHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

open class LimitOffsetListColbaser(
    val offsetName: String = "offset",
    val limitName: String = "limit",
    val limit: Int = 15,
    val has404fix: Boolean = false
): IListColbaser() {
    /**
     * Arguments without a trailing Boolean count as a refresh, so only a trailing false means
     * load-more: ("a") and ("a", true) refresh, ("a", false) does not.
     */
    private fun isUpdate(vararg args: Any?): Boolean {
        return args.lastOrNull() !is Boolean
                || (args.lastOrNull() as? Boolean) == true
    }
    override fun getDownUpdateArgs(vararg args: Any): Array<out Any> {
        return arrayOf(*args, false)
    }
    override fun getUpdateArgs(vararg args: Any): Array<out Any> {
        return arrayOf(*args, true)
    }

    override fun getUrl(url: String, vararg args: Any): String {
        return url + (if (url.contains("?")) "&" else "?") +
                offsetName + "=" + (if (!isUpdate(*args) && request.hasCache(*args)) {
            request.getCacheData(*args)!!.getLength(0, request.getArrayname())!!
        } else 0) + "&" + limitName + "=" + limit
    }

    /**
     * True only when a cache exists and its stored hasMore flag is true.
     */
    override fun hasMore(vararg args: Any): Boolean{
        return request.hasCache(*args)
                && request.getCacheData(*args)!!.getBoolean(false, "hasMore")!!
    }

    /**
     * Ids are compared as ints first, then as strings. If neither read works, the pair counts as
     * equal.
     */
    protected open fun isIdEqual(dataNew: JSONObject,
                          dataOld: JSONObject,): Boolean {
        val newId: Int
        val oldId: Int
        try {
            newId = dataNew.getInt(request.getIdFieldName())
            oldId = dataOld.getInt(request.getIdFieldName())
            return newId == oldId
        } catch (e: Exception) {
            try {
                val id1: String = dataNew.getString(request.getIdFieldName())
                val id2: String = dataOld.getString(request.getIdFieldName())
                return id1 == id2
            } catch (e1: Exception) {
                e.printStackTrace()
            }
            return true
        }
    }

    /**
     * A refresh takes the new response, while a load-more keeps the old data, since in that case
     * sendSync puts the new rows into the cached data rather than into the response.
     */
    override fun onMerge(oldData: DataResultDynamic, r: Request.RequestResponse<DataResultDynamic>): DataResultDynamic {
        if (isUpdate(*r.args)) {
            return r.data
        }
        return oldData
    }

    override fun sendSync(data: DataResultDynamic, vararg args: Any): DataResultDynamic {
        // With has404fix, a 404 is rewritten as a 200 with an empty array, so an empty list is
        // handled as a success.
        if (has404fix) {
            if (data.code_raw != null && data.code_raw == 404) {
                data.code_raw = 200
                data.setJSONArray(JSONArray(), request.getArrayname())
            }
        }
        if (data.isHttpOk()) {
            val this_items = data.getArray(request.getArrayname())!!
            val this_length = this_items.length()

            if (isUpdate(*args)) {
                // A full page means more may follow: 15 rows with limit 15 set hasMore, while 9
                // rows clear it.
                val hasMore = this_length == limit
                data.setBoolean(hasMore, "hasMore")

                if (hasMore) try {
                    val cache = request.getCacheData(*args)
                    val cache_items = cache?.getArray(request.getArrayname())

                    // Only a cache longer than the new page can add a tail. For example, 15 new
                    // rows and 40 cached rows whose first 15 ids match give a 40-row result that
                    // carries the cache's hasMore.
                    if (cache != null
                        && cache_items != null
                        && cache_items.length() > this_items.length()
                    ) {
                        var isSameStart = true
                        for (i in 0..<this_length) {
                            if (!isIdEqual(this_items.getJSONObject(i), cache_items.getJSONObject(i))) {
                                isSameStart = false
                                break
                            }
                        }
                        var isMerged = false

                        if (isSameStart) {
                            isMerged = true
                            for (i in this_length..<cache_items.length()) {
                                this_items.put(cache_items.getJSONObject(i))
                            }
                        }

                        if (isMerged) {
                            data.setBoolean(cache.getBoolean(true, "hasMore") !!, "hasMore")
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace();
                }
            } else {
                // For a load-more, the new rows go into the cached array in place, and hasMore is
                // updated on the cache, not on the response.
                val cache = request.getCacheData(*args)
                if (cache != null) {
                    val cacheItems = cache.getArray(request.getArrayname())

                    // An empty page ends paging.
                    if (this_length == 0) {
                        cache.setBoolean(false, "hasMore")
                    } else {
                        for (i in 0..<this_length) {
                            try {
                                cacheItems!!.put(this_items.getJSONObject(i))
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }

                        // hasMore stays true only when a full page arrived.
                        cache.setBoolean(this_length == limit, "hasMore")
                    }
                } else {
                    // A load-more without any cache has nothing to append to, so the result gets
                    // code 600 and an error is logged.
                    data.code_raw = 600
                    Logger.send("ErrorRequest", "600 in BaseRequestLimitOffsetDynamic",this.javaClass.name)
                }
            }
        }

        return data
    }

    override fun setupStorage(storage: SettingHelper.Storage<DataResultDynamic>, vararg args: Any) {
        super.setupStorage(storage, *args)

        // Before saving, data longer than one page is replaced by a new object holding just the
        // first limit rows and hasMore=true, so 40 rows with limit 15 save as 15. No other fields
        // of the data are carried over, and on any error the data is saved unchanged.
        storage.setBeforeSaveFunc {
            if (it.getLength(0, request.getArrayname())!! > this@LimitOffsetListColbaser.limit) {
                try {
                    val newItem: DataResultDynamic = DataResultDynamic()
                    newItem.setBoolean(true, "hasMore")

                    val resultArray = JSONArray()
                    val arr = it.getArray(request.getArrayname())

                    for (i in 0..<this@LimitOffsetListColbaser.limit) {
                        resultArray.put(arr!!.getJSONObject(i))
                    }

                    newItem.setJSONArray(resultArray, request.getArrayname())

                    return@setBeforeSaveFunc newItem
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            it
        }
    }

    /**
     * Trims only the in-memory copy, removing index limit until the length fits, so 40 rows with
     * limit 15 lose rows 15 to 39.
     */
    override fun trimMemoryIfNeed(vararg args: Any) {
        val cache: SettingHelper.Storage<DataResultDynamic> = request.getCacheStorage(*args)
        if (cache.hasInMemory()) {
            val data: DataResultDynamic? = cache.get()
            val cache_items = data?.getArray(request.getArrayname())

            if (data != null && cache_items != null && cache_items.length() > this.limit) {
                while (cache_items.length() > this.limit) {
                    cache_items.remove(this.limit)
                }

                data.setJSONArray(cache_items, request.getArrayname())
            }
        }
    }

}

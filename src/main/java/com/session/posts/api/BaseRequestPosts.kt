package com.session.posts.api

import android.net.Uri
import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.utils.DateFormats
import com.garraria.updater.EMethod
import com.garraria.updater.IListRequest
import com.garraria.updater.Request
import org.json.JSONObject
import java.util.Date

/**
 * A feed of posts: GET of the path made from the arguments, answered as {"posts": [...]}. The
 * answer is cached for each set of arguments; its rows are the posts.
 */
open class BaseRequestPosts(
    name: String,
    private val strNoData: String,
    private val path: (Array<out Any?>) -> String
) : Request<DataPosts>(DataPosts::class.java, name), IListRequest {

    companion object {
        /** "?key=value&..." of the non-null values (a Boolean as 1 or 0); "" when all are null. */
        fun query(vararg params: Pair<String, Any?>): String = params
            .filter { it.second != null }
            .joinToString("&") { (key, value) ->
                key + "=" + Uri.encode((if (value is Boolean) (if (value) 1 else 0) else value).toString())
            }
            .let { if (it.isEmpty()) "" else "?$it" }

        /**
         * Dates are not filled from JSON by field name: the calendar period of each post is read
         * from its object here ("yyyy-MM-dd HH:mm:ss").
         */
        fun readDates(post: DataPost, json: JSONObject?) {
            post.calendar_date_from = parseDate(json?.optString("calendar_date_from"))
            post.calendar_date_to = parseDate(json?.optString("calendar_date_to"))
            post.publishDate = parseDate(json?.optString("publish_date"))
        }

        private fun parseDate(text: String?): Date? =
            text?.takeIf { it.isNotEmpty() && it != "null" }?.let {
                try {
                    synchronized(DateFormats.Time) { DateFormats.Time.parse(it) }
                } catch (e: Exception) {
                    null
                }
            }
    }

    /** Key of the text shown when the feed has no posts. */
    fun getStrNoData(): String = strNoData

    override fun getCacheType(): Int = CACHE_BY_ARGS

    override fun sendSync(vararg args: Any): DataPosts {
        val data = RequestUtil.Load(name, DataPosts::class.java, CoreConst.Domain() + path(args), EMethod.Get,
            null, false, null, null, Core.token.get(), true)
        if (data.isHttpOk) {
            val array = try { JSONObject(data.body ?: "").optJSONArray("posts") } catch (e: Exception) { null }
            data.posts.forEachIndexed { index, post -> readDates(post, array?.optJSONObject(index)) }
        } else {
            data.savedErrorMessage = data.error
        }
        return data
    }

    /** A refusal (4xx) is kept as the feed's data, so the list shows its message. */
    override fun onError(response: RequestResponse<DataPosts>) {
        super.onError(response)
        val data = response.data
        if (data?.code_raw in 400..499) getCacheStorage(*response.args).save(data)
    }

    override fun getList(vararg args: Any?): ArrayList<*> = getCacheData(*args)?.posts ?: ArrayList<Any>()

    /** The cached feed only when it is already in memory. */
    fun getMemoryCacheData(vararg args: Any?): DataPosts? = if (hasMemoryCacheData(*args)) getCacheData(*args) else null
}

package com.session.posts.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataPost
import com.garraria.updater.EMethod
import com.garraria.updater.Request
import com.garraria.updater.ResponceData
import org.json.JSONObject

/**
 * One post (arg: post id), answered as the post's object. Kept in memory only.
 */
class RequestPost : Request<DataPost>(DataPost::class.java, "Post") {

    override fun getCacheType(): Int = CACHE_BY_ARGS

    override fun isNeedSave(vararg args: Any?): Boolean = false

    override fun getDomainArgsCount(): Int = 1

    override fun sendSync(vararg args: Any): DataPost? {
        val answer = RequestUtil.Load(name, ResponceData::class.java, CoreConst.Domain() + "posts/" + args[0], EMethod.Get,
            null, false, null, null, Core.token.get(), true)
        if (!answer.isHttpOk) return null
        return ResponceData.fromJson(DataPost::class.java, answer.body)?.also {
            BaseRequestPosts.readDates(it, try { JSONObject(answer.body ?: "") } catch (e: Exception) { null })
        }
    }

    /** A post already loaded in a feed, so that its screen shows it at once. */
    fun addToMemCache(post: DataPost) {
        getCacheStorage(post.id).save(post)
    }
}

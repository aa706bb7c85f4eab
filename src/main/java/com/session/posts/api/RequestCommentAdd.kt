package com.session.posts.api

import com.session.core.Core
import com.session.core.CoreConst
import com.session.core.api.RequestUtil
import com.session.core.data.DataPostComment
import com.garraria.updater.EMethod
import com.garraria.updater.Request
import com.garraria.updater.ResponceData
import org.json.JSONObject

/**
 * Adds a comment to a post (args: post id, text, id of the comment answered), answered as the
 * new comment.
 */
class RequestCommentAdd : Request<DataPostComment>(DataPostComment::class.java, "PostCommentAdd") {

    override fun getCacheType(): Int = CACHE_BY_ARGS

    override fun isNeedSave(vararg args: Any?): Boolean = false

    override fun sendSync(vararg args: Any): DataPostComment? {
        val body = JSONObject().put("comment", args.getOrNull(1)).put("parent_id", args.getOrNull(2))
        val answer = RequestUtil.Load(name, ResponceData::class.java, CoreConst.Domain() + "posts/" + args[0] + "/comments",
            EMethod.Post, body.toString(), false, null, null, Core.token.get(), true)
        return if (answer.isHttpOk) ResponceData.fromJson(DataPostComment::class.java, answer.body) else null
    }

    /**
     * Sends the comment; [data] stands as its result until the server's answer replaces it.
     */
    fun SendData(postId: Int, comment: String?, parent: Int?, data: DataPostComment): Int {
        getCacheStorage(postId, comment, parent).save(data)
        return Send(postId, comment, parent)
    }
}

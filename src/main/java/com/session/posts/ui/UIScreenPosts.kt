package com.session.posts.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.data.DataPost
import com.session.core.extensions.getStr
import com.session.posts.api.PostsApi

/**
 * The feed of posts ("/posts"), or of the community [communityId] ("/posts/%d"); [checks] true
 * shows only cheque posts, false only the others, null all of them.
 */
@SuppressLint("ViewConstructor")
class UIScreenPosts(context: Context, private val communityId: Int? = null, private val checks: Boolean? = null) :
    BaseUIScreenPosts(context, PostsApi.getPosts(), PostsApi.argsPosts(communityId, checks, null),
        if (communityId == null) DataPost.FeedType.MyFeed else DataPost.FeedType.Other) {

    override fun getTitle(): CharSequence = getStr("posts")

    override fun getInAppUrl(): String = "/posts" + (communityId?.let { "/$it" } ?: "") + when (checks) {
        true -> "/checks"
        false -> "/nochecks"
        null -> ""
    }
}

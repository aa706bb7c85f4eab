package com.session.posts.ui

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.Keep
import com.session.core.api.RequestProfile
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.posts.api.PostsApi

/**
 * The posts of the user [userId] ("/posts/user/%d"); [checks] true shows only cheque posts,
 * false only the others, null all of them. An empty feed says whether it is the user's own.
 */
@Keep
@SuppressLint("ViewConstructor")
class UIScreenPostsByUser(context: Context, private val userId: Int, private val checks: Boolean?) :
    BaseUIScreenPosts(context, PostsApi.getPostsByUser(), Args(userId, checks), DataPost.FeedType.Other) {

    override fun getTitle(): CharSequence = getStr("user_profile_posts")

    override fun getInAppUrl(): String = "/posts/user/$userId" + when (checks) {
        true -> "/checks"
        false -> "/nochecks"
        null -> ""
    }

    override fun addNoDataItem(items: ArrayList<Any>, posts: DataPosts) {
        if (posts.code_raw in 400..499 && posts.savedErrorMessage != null) super.addNoDataItem(items, posts)
        else items.add(createDataItemNoPostsByUser(RequestProfile.cacheData?.id == userId))
    }
}

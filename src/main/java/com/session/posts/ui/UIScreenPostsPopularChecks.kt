package com.session.posts.ui

import android.content.Context
import androidx.annotation.Keep
import com.session.core.data.DataPost
import com.session.core.extensions.getStr
import com.session.posts.api.PostsApi
import com.garraria.updater.Request

/**
 * The popular cheque posts ("/posts/popular_checks").
 */
@Keep
class UIScreenPostsPopularChecks(context: Context) :
    BaseUIScreenPosts(context, PostsApi.getPostsPopularChecks(), Request.EmptyArgs, DataPost.FeedType.Other) {

    override fun getTitle(): CharSequence = getStr("popular_checks")

    override fun getInAppUrl(): String = "/posts/popular_checks"
}

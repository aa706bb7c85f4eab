package com.session.posts.ui

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.Keep
import com.session.core.data.DataPost
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.posts.api.PostsApi

/**
 * The posts of the company [companyId] ("/posts/company/%d").
 */
@Keep
@SuppressLint("ViewConstructor")
class UIScreenPostsByCompany(context: Context, private val companyId: Int) :
    BaseUIScreenPosts(context, PostsApi.getPostsByCompany(), Args(companyId), DataPost.FeedType.Other) {

    override fun getTitle(): CharSequence = getStr("posts")

    override fun getInAppUrl(): String = "/posts/company/$companyId"
}

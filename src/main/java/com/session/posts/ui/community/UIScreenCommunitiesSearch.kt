package com.session.posts.ui.community

import android.content.Context
import androidx.annotation.Keep
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.posts.api.PostsApi

/**
 * The search of communities ("/communities/search"): the communities found for the text typed
 * in the shell's search bar (all of them before any text).
 */
@Keep
class UIScreenCommunitiesSearch(context: Context) : UIScreenCommunities(context), IScreenFilter {

    init {
        setData(PostsApi.communitiesSearch, Args(""))
    }

    override fun setFilter(query: String?) {
        setData(PostsApi.communitiesSearch, Args(query ?: ""))
        listView.requestUpdate()
    }

    override fun getPlaceholder(): CharSequence? = getStr("community_name")

    override fun getTitle(): CharSequence? = getStr("search")

    override fun getInAppUrl(): String = "/communities/search"
}

package com.session.posts.ui.community

import android.content.Context
import android.os.Handler
import androidx.annotation.Keep
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.interfaces.IScreenSearch
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.posts.api.PostsApi

/**
 * The search of communities ("/communities/search"): the communities found for the text typed
 * in the shell's search bar or, as its page, the search screen's field (all of them before any
 * text).
 */
@Keep
class UIScreenCommunitiesSearch(context: Context) : UIScreenCommunities(context), IScreenFilter, IScreenSearch {

    private var query = ""

    init {
        setData(PostsApi.communitiesSearch, Args(""))
    }

    override fun setFilter(query: String?) {
        this.query = query ?: ""
        setData(PostsApi.communitiesSearch, Args(this.query))
        listView.requestUpdate()
    }

    override fun setSearchQuery(handler: Handler, query: String?, isFirst: Boolean, needReplace: Boolean) {
        if ((query ?: "") != this.query) setFilter(query)
    }

    override fun getSearchFieldPlacehoder(): String? = getStr("community_name")

    override fun getPlaceholder(): CharSequence? = getStr("community_name")

    override fun getTitle(): CharSequence? = getStr("search")

    override fun getInAppUrl(): String = "/communities/search"
}

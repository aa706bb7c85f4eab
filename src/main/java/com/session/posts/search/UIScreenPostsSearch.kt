/*
 * Search screen of posts that keeps the current query and category, starting from an empty query
 * and no category. Whenever either changes, it hands both to setNewArgs as Args(query,
 * categoryId). Queries arrive through setFilter or setSearchQuery. The category arrives through
 * the action sent by the header row, which addHeaderItem builds from the cached categories and
 * which is also added when no posts are found. The categories are requested on attach, and the
 * list is reloaded on success so the header picks them up.
 */
package com.session.posts.search

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import androidx.annotation.Keep
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.interfaces.IScreenSearch
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.posts.api.PostsApi
import com.session.posts.ui.BaseUIScreenPosts

/**
 * The search of posts ("/posts/search"): the posts found for the text typed in the shell's
 * search bar (or the search screen's field, as its page) and the category chosen above them (a
 * second tap on it drops it).
 */
@Keep
@SuppressLint("ViewConstructor")
class UIScreenPostsSearch(context: Context) :
    BaseUIScreenPosts(context, PostsApi.getPostsSearch(), Args("", null), DataPost.FeedType.Other), IScreenFilter, IScreenSearch {

    private var query = ""
    private var categoryId: Int? = null

    init {
        listView.setActionListener(DataItemPostCategories.getActionSelectCategoryId()) { _, id, _ ->
            categoryId = if (categoryId == id) null else id
            setNewArgs(Args(query, categoryId))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        PostsApi.postsCategories.SendWithCallback({ if (it.isOk) listView.reloadAdapter() })
    }

    override fun addHeaderItem(items: ArrayList<Any>) {
        items.add(DataItemPostCategories(categoryId, PostsApi.postsCategories.getCacheData()))
    }

    override fun addNoDataItem(items: ArrayList<Any>, posts: DataPosts) {
        addHeaderItem(items)
        super.addNoDataItem(items, posts)
    }

    override fun setFilter(query: String?) {
        this.query = query ?: ""
        setNewArgs(Args(this.query, categoryId))
    }

    override fun setSearchQuery(handler: Handler, query: String?, isFirst: Boolean, needReplace: Boolean) {
        // A null query counts as empty text. Only a changed query reaches setFilter, so repeating
        // the same text does not call setNewArgs again.
        if ((query ?: "") != this.query) setFilter(query)
    }

    override fun getSearchFieldPlacehoder(): String? = getStr("search")

    override fun getPlaceholder(): CharSequence? = getStr("search")

    override fun getTitle(): CharSequence = getStr("search")

    override fun getInAppUrl(): String = "/posts/search"
}

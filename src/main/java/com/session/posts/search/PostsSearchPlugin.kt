package com.session.posts.search

import androidx.annotation.Keep
import com.session.core.extensions.getStr
import com.session.core.interfaces.ISearchPlugin

/**
 * The posts' page of the search screen. Kept because ModuleLoader names it in a string.
 */
@Keep
class PostsSearchPlugin : ISearchPlugin {
    override val url: String
        get() = "/posts/search"
    override val title: String
        get() = getStr("posts")
    override val icon: String?
        get() = null
    override val sort: Int
        get() = 10
    override val isActive: Boolean
        get() = true
}

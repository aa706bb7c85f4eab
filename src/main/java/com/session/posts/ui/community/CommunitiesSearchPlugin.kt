package com.session.posts.ui.community

import androidx.annotation.Keep
import com.session.core.extensions.getStr
import com.session.core.interfaces.ISearchPlugin

/**
 * The communities' page of the search screen. Kept because ModuleLoader names it in a string.
 */
@Keep
class CommunitiesSearchPlugin : ISearchPlugin {
    override val url: String
        get() = "/communities/search"
    override val title: String
        get() = getStr("community_list")
    override val icon: String?
        get() = null
    override val sort: Int
        get() = 20
    override val isActive: Boolean
        get() = true
}

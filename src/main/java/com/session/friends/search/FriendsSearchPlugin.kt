package com.session.friends.search

import com.session.core.extensions.getStr
import com.session.core.interfaces.ISearchPlugin

/**
 * The people page of the search screen in client apps.
 */
class FriendsSearchPlugin : ISearchPlugin {
    override val url: String get() = "/friends/search"
    override val title: String get() = getStr("friends")
    override val icon: String? get() = null
    override val sort: Int get() = 10
    override val isActive: Boolean get() = true
}

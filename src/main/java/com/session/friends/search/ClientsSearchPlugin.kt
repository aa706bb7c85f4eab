package com.session.friends.search

import com.session.core.extensions.getStr
import com.session.core.interfaces.ISearchPlugin

/**
 * The clients page of the search screen in business apps.
 */
class ClientsSearchPlugin : ISearchPlugin {
    override val url: String get() = "/clients/search"
    override val title: String get() = getStr("clients")
    override val icon: String? get() = null
    override val sort: Int get() = 10
    override val isActive: Boolean get() = true
}

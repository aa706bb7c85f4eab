package com.session.friends.search

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import com.session.core.extensions.getStr
import com.session.core.interfaces.IScreenSearch
import com.session.core.interfaces.getCoreUiItemFriend
import com.session.friends.ui.BaseUIScreenFriends

/**
 * A search of users: each new non-blank text shows the rows that the search request finds for the
 * arguments made of it; a blank text empties the list.
 */
@SuppressLint("ViewConstructor")
abstract class BaseUIScreenUsersSearch(context: Context, titleKey: String, url: String) : BaseUIScreenFriends(context, titleKey, url),
    IScreenSearch {

    private var query: String? = null

    protected abstract fun search(query: String)

    override fun getSearchFieldPlacehoder(): String? = getStr("search")

    override fun setSearchQuery(handler: Handler, query: String?, isFirst: Boolean, needReplace: Boolean) {
        val text = query?.trim()
        if (text == this.query) return
        this.query = text
        if (text.isNullOrEmpty()) listView.resetData() else search(text)
    }

    /** The shell's search bar searches, as the search screen's field does. */
    override fun setFilter(query: String?) = setSearchQuery(handler ?: Handler(), query, false, true)

    protected val rowSubtype: String get() = getCoreUiItemFriend().SubtypeCardFriend
}

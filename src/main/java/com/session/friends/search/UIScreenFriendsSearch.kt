package com.session.friends.search

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.interfaces.getApi
import org.json.JSONObject

/**
 * Finds users to befriend by a text (users/friends/search, the text sent as "query").
 */
@SuppressLint("ViewConstructor")
class UIScreenFriendsSearch(context: Context) : BaseUIScreenUsersSearch(context, "friends_search", "/friends/search") {
    override fun search(query: String) {
        setList(getApi().userApi.friendsSearch, rowSubtype, JSONObject().put("query", query).toString())
    }
}

package com.session.friends.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getCoreUiItemFriend

/**
 * The user's friends who bought in the store of storeId.
 */
@SuppressLint("ViewConstructor")
class UIScreenFriendsByStore(context: Context, storeId: Int) :
    BaseUIScreenFriends(context, "friends", "/friends/store/$storeId") {
    init {
        setList(getApi().userApi.searchByStore, getCoreUiItemFriend().SubtypeCardFriend, storeId)
    }
}

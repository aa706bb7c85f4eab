package com.session.friends.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.interfaces.getCoreUiItemFriend
import com.session.friends.api.FriendsApi

/**
 * The friends the user shares with the user of userId.
 */
@SuppressLint("ViewConstructor")
class UIScreenMutualFriends(context: Context, userId: Int) :
    BaseUIScreenFriends(context, "mutual_friends", "/friends/mutual/$userId") {
    init {
        setList(FriendsApi.mutualFriends, getCoreUiItemFriend().SubtypeCardFriend, userId)
    }
}

package com.session.friends.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.api.RequestProfile
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getCoreUiItemFriend

/**
 * The friends of a user; a null userId is the own friends.
 */
@SuppressLint("ViewConstructor")
class UIScreenFriends(context: Context, userId: Int?) :
    BaseUIScreenFriends(context, "friends", if (userId == null) "/friends" else "/friends/$userId") {
    init {
        setList(getApi().userApi.profileFriends, getCoreUiItemFriend().SubtypeCardFriend, userId ?: RequestProfile.cacheData?.id)
    }
}

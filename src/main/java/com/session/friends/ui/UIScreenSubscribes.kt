package com.session.friends.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.api.RequestProfile
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getCoreUiItemFriend

/**
 * The users a user is subscribed to; a null userId is the own subscriptions.
 */
@SuppressLint("ViewConstructor")
class UIScreenSubscribes(context: Context, userId: Int?) :
    BaseUIScreenFriends(context, "user_profile_subscribes", if (userId == null) "/subscribes" else "/subscribes/$userId") {

    constructor(context: Context) : this(context, null)

    init {
        setList(getApi().userApi.profileSubscribes, getCoreUiItemFriend().SubtypeSubscribe, userId ?: RequestProfile.cacheData?.id)
    }
}

/*
 * Lists a user's subscribers as subscribe rows; with a null userId the in-app url is /subscribers
 * and the request gets the cached profile's id, which may itself be null.
 */
package com.session.friends.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.api.RequestProfile
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getCoreUiItemFriend

/**
 * The subscribers of a user; a null userId is the own subscribers.
 */
@SuppressLint("ViewConstructor")
class UIScreenSubscribers(context: Context, userId: Int?) :
    BaseUIScreenFriends(context, "user_profile_subscribers", if (userId == null) "/subscribers" else "/subscribers/$userId") {

    constructor(context: Context) : this(context, null)

    init {
        setList(getApi().userApi.profileSubscribers, getCoreUiItemFriend().SubtypeSubscribe, userId ?: RequestProfile.cacheData?.id)
    }
}

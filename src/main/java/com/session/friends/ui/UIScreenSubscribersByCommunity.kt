/*
 * Lists the subscribers of one community as subscribe rows; the community id fills both the in-app
 * url and the request's single argument, and the title uses the user subscribers key.
 */
package com.session.friends.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.interfaces.getCoreUiItemFriend
import com.session.friends.api.FriendsApi

/**
 * The subscribers of the community of communityId.
 */
@SuppressLint("ViewConstructor")
class UIScreenSubscribersByCommunity(context: Context, communityId: Int) :
    BaseUIScreenFriends(context, "user_profile_subscribers", "/subscribers/community/$communityId") {
    init {
        setList(FriendsApi.subscribersByCommunity, getCoreUiItemFriend().SubtypeSubscribe, communityId)
    }
}

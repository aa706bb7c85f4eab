package com.session.friends.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getCoreUiItemFriend
import com.session.core.ui.shell.nav.getUIButton
import com.session.friends.api.FriendsApi

/**
 * The friend requests the user received, each with its accept button, and a button that accepts
 * them all; the list is asked for again after an accept.
 */
@SuppressLint("ViewConstructor")
class UIScreenFriendRequests(context: Context) : BaseUIScreenFriends(context, "friend_requests", "/friends/requests") {
    init {
        setList(FriendsApi.friendRequests, getCoreUiItemFriend().SubtypeCardFriendRequest)
        getUIButton().apply {
            text = getStr("accept_all")
            click { getApi().socialApi.acceptAllRequests.Send() }
        }
    }

    override fun handle(eventId: Int, data: Any?) {
        super.handle(eventId, data)
        val social = getApi().socialApi
        if (social.acceptRequest.hasOKEvent(eventId) || social.acceptAllRequests.hasOKEvent(eventId)) listView.requestUpdate()
    }
}

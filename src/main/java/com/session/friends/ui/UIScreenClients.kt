/*
 * Lists the business's clients as friend rows, from a request that takes no arguments, under the
 * in-app url /clients.
 */
package com.session.friends.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.interfaces.getCoreUiItemFriend
import com.session.friends.api.FriendsApi

/**
 * The business's clients.
 */
@SuppressLint("ViewConstructor")
class UIScreenClients(context: Context) : BaseUIScreenFriends(context, "clients", "/clients") {
    init {
        setList(FriendsApi.clients, getCoreUiItemFriend().SubtypeCardFriend)
    }
}

package com.session.friends.api

import com.session.core.api.LimitOffsetListColbaser
import com.session.core.api.SimpleRequestDynamic

/**
 * The friends module's lists that the shared API groups do not hold. Each answers with its users
 * in "list", paged by offset and limit.
 */
object FriendsApi {
    private fun list(name: String, path: String, argsCount: Int) =
        SimpleRequestDynamic(name, path, argsCount = argsCount, colbaser = LimitOffsetListColbaser()).apply {
            setArrayName("list", false)
            noDataStringKey = "no_data"
        }

    /** The users with mutual friends of a user (arg: user id). */
    val mutualFriends: SimpleRequestDynamic by lazy { list("FriendsApi_MutualFriends", "friends/mutual/%0", 1) }

    /** The friend requests the user received. */
    val friendRequests: SimpleRequestDynamic by lazy { list("FriendsApi_FriendRequests", "friends/requests", 0) }

    /** The buyers of an order (arg: order id). */
    val buyersByOrder: SimpleRequestDynamic by lazy { list("FriendsApi_BuyersByOrder", "orders/%0/buyers", 1) }

    /** The subscribers of a community (arg: community id). */
    val subscribersByCommunity: SimpleRequestDynamic by lazy { list("FriendsApi_SubscribersByCommunity", "communities/%0/subscribers", 1) }

    /** The business's clients. */
    val clients: SimpleRequestDynamic by lazy { list("FriendsApi_Clients", "clients", 0) }

    /** The clients found by a text (arg: the text). */
    val clientsSearch: SimpleRequestDynamic by lazy { list("FriendsApi_ClientsSearch", "clients/search?query=%0", 1) }
}

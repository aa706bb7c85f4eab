/*
 * Declares seven read-only subtype strings for the friend list items; the implementing class
 * supplies each value.
 */
package com.session.core.interfaces

/**
 * The list subtypes of the friend items.
 */
interface ICoreUiItemFriendHelper {
    val SubtypeCardFriend: String
    val SubtypeCardFriendsUser: String
    val SubtypeCardFriendPhBook: String
    val SubtypeCardFriendRequest: String
    val SubtypeCardFriendRequestRow: String
    val SubtypeTitleFriendsRow: String
    val SubtypeSubscribe: String
}

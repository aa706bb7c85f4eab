package com.session.core_ui_item_friend

/**
 * The mutual friends of users, by user id, kept in memory while they are actual.
 */
object MutualFriendsCache {
    private val map = HashMap<Int, DataMutualFriends>()

    /** Null when the user's mutual friends are unknown or no longer actual. */
    @Synchronized
    fun get(userId: Int): DataMutualFriends? = map[userId]?.takeIf { it.isActual() }

    @Synchronized
    fun put(data: DataMutualFriends) {
        map[data.userId] = data
    }

    @Synchronized
    fun invalidate() {
        map.clear()
    }
}

package com.session.core_ui_item_friend

import com.session.core.api.RequestProfile
import com.session.core.interfaces.getApi
import com.garraria.TimeUtils
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

/**
 * One request slot of a MutualFriendsQueue. It asks for the mutual friends of the users shown in
 * the list that the cache lacks and no other slot is asking for (ids joined by commas), and puts
 * the answer ("items": id, total, friends of id, photo, name, surname) into MutualFriendsCache; a
 * user missing from the answer is stored with none.
 */
class ListBuilder(private val queue: MutualFriendsQueue) {
    private val request = getApi().socialApi.mutualFriendForService

    /** The users of this slot's request in flight. */
    private var pending: Set<Int>? = null
    private var args: Array<Any?>? = null

    /** True when it sent a request. */
    fun tryBuildList(): Boolean {
        if (pending != null) return false
        val busy = queue.list.flatMap { it.pending ?: emptySet() }.toSet()
        val ids = visibleUserIds().filter { it !in busy && MutualFriendsCache.get(it) == null }.take(MaxUsers).toSet()
        if (ids.isEmpty()) return false
        val a = arrayOf<Any?>(ids.joinToString(","))
        pending = ids
        args = a
        request.Send(*a)
        return true
    }

    fun handleEvent(info: Request.RequestResponse<DataResultDynamic>) {
        val ids = pending ?: return
        if (info.token != request.getToken(*(args ?: return))) return
        val now = TimeUtils.getNowLong()
        val found = HashSet<Int>()
        info.data?.itterate("items") { item ->
            val friends = ArrayList<DataMutualFriend>()
            item.itterate("friends") { f ->
                friends.add(DataMutualFriend(f.getInteger(0, "id"), f.getString(null, "photo"), f.getString(null, "name"), f.getString(null, "surname")))
            }
            val userId = item.getInteger(0, "id")
            found.add(userId)
            MutualFriendsCache.put(DataMutualFriends(userId, item.getInteger(friends.size, "total"), now, friends))
        }
        ids.filter { it !in found }.forEach { MutualFriendsCache.put(DataMutualFriends(it, 0, now, emptyList())) }
        pending = null
        queue.listView.recycleView.adapter?.notifyDataSetChanged()
        queue.requestSelectedData()
    }

    fun handleErrorEvent(response: Request.RequestResponse<DataResultDynamic>) {
        if (pending == null || response.token != request.getToken(*(args ?: return))) return
        pending = null
    }

    private fun visibleUserIds(): List<Int> {
        val list = queue.listView
        val items = list.adapter
        val first = list.firstVisibleIndex
        val last = list.lastVisibleIndex
        if (first < 0 || last < first) return emptyList()
        val myId = RequestProfile.cacheData?.id
        return (first..minOf(last, items.lastIndex)).mapNotNull { i ->
            (items[i] as? DataResultDynamic.DataItemDynamic)?.id?.takeIf { it > 0 && it != myId }
        }
    }

    companion object {
        private const val MaxUsers = 20
    }
}

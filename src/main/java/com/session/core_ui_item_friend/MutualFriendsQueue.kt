/*
 * Loads mutual friends on demand for a recycler list. It owns count ListBuilder objects and asks
 * them in order to start a request, stopping at the first that does. This happens after the first
 * layout post, on every scroll, on swipe refresh and after the list's own request succeeds.
 * Results and errors of the shared mutualFriendForService request arrive through handle and are
 * passed to every builder.
 */
package com.session.core_ui_item_friend

import androidx.recyclerview.widget.RecyclerView

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.getApi
import com.garraria.EventsUtils
import com.garraria.recycle.UIArrayRecycle
import com.garraria.recycle.UIRequestRecycle

class MutualFriendsQueue(internal val listView : UIArrayRecycle, count : Int) : EventsUtils.EventHandler {
    private val request : SimpleRequestDynamic = getApi().socialApi.mutualFriendForService
    val list : Array<ListBuilder> = Array(count) { ListBuilder(this) }

    override fun handle(event: Int?, param: Any?) {
        // A null event id throws here.
        handleEventId(event!!, param)
    }

    // Stops at the first builder that starts a request; paused for a while after an error
    fun requestSelectedData() {
        // lastErrorTime lives in the companion, so an error in any queue pauses every queue for
        // 5000 ms.
        if(System.currentTimeMillis() - lastErrorTime > lastErrorDelta)
            list.forEach { if(it.tryBuildList()) return }
    }

    fun handleEventId(event: Int, param: Any?) {
        if(request.hasOKEvent(event)) {
            val info = RequestMutualFriends.getResultFromParam(param)
            list.forEach { it.handleEvent(info) }
        } else if(request.hasErrorEvent(event)) {
            val t = request.getResultFromParam(param)
            lastErrorTime = System.currentTimeMillis()
            list.forEach { it.handleErrorEvent(t) }
        } else if(event == UIRequestRecycle.EventSwipeRefresh) {
            // The cache is cleared first so the following request fetches fresh data.
            MutualFriendsCache.invalidate()
            requestSelectedData()
        } else if(listView is UIRequestRecycle && listView.isMyOKEvent(event, param)) {
            // The call is posted so that it runs after the current event handling has finished.
            listView.post(Runnable{ requestSelectedData() })
        }
    }

    init {
        listView.recycleView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                requestSelectedData()
            }
        })
        listView.post(Runnable{
            requestSelectedData()
        })
    }

    companion object {
        private var lastErrorTime : Long = 0
        private var lastErrorDelta : Long = 5000
    }
}

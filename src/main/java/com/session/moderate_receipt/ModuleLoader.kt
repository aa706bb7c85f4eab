/*
 * Tracks moderation actions on receipt posts and opens the moderation screens. Actions go through
 * setStatus or setApprovedAll: they record the post as waiting in waitForRequest or as sent in
 * requestsInProgress, fire eventChanged, call the moderation API on the main dispatcher, then
 * store the resulting status in localStatuses and prune cached post lists through invalidateCache.
 * getStatus puts these local maps over the server value from getStatusRaw, so readers see pending
 * and finished actions before data reloads. Failed responses go to showErrorMessage. onLoad
 * registers this helper and the two URL patterns that searchUrlOpen turns into screens.
 */
package com.session.moderate_receipt

import com.session.core.BaseApp
import com.session.core.Urls
import com.session.core.activity.BaseActivity
import com.session.core.components.IComponentActivity
import com.session.core.components.ICoreModuleLoader
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.dialog.DialogMessage
import com.session.core.extensions.getStr
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.IModerateReceiptHelper
import com.session.core.interfaces.IReportHelper
import com.session.core.interfaces.ModerateReceiptStatus
import com.session.core.interfaces.getApi
import com.session.core.interfaces.isNeedModerate
import com.session.core.sendEvent
import com.session.core.ui.shell.nav.INavShell
import com.session.core.utils.ResponceUtil
import com.session.core.utils.ViewHelper
import com.session.moderate_receipt.post.UIScreenPostModerateReceipt
import com.session.moderate_receipt.posts.UIScreenPostsModerateReceipts
import com.session.posts.api.PostsApi
import com.garraria.Logger
import com.garraria.ToastHelper
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultAccessors
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import com.session.core.getIntArg0

import java.util.LinkedList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Модуль модерации чеков.
 * Регистрирует ссылки /posts/moderate/%d и /post/moderate/%d и глобальный IModerateReceiptHelper.
 */

class ModuleLoader: ICoreModuleLoader(), IModerateReceiptHelper {

    /**
     * Event id sent after each state change so that listeners read getStatus again.
     */
    val eventChanged: Int = IModerateReceiptHelper.eventModeration

    /**
     * Post id to the (start, end) window in millis of a delayed request. A key being present makes
     * getStatus report InQueue.
     */
    val waitForRequest = HashMap<Int?, Pair<Long, Long>>()
    /**
     * Ids of posts whose request has been sent and has no response yet. A post listed here reports
     * InProgress.
     */
    val requestsInProgress = LinkedList<Int?>()
    /**
     * Statuses taken from successful responses. They take priority over every other source in
     * getStatus, and entries are only ever added.
     */
    val localStatuses = HashMap<Int?, ModerateReceiptStatus>()
    /**
     * Display name from the server for each status, shared by all posts. The latest response
     * overwrites it.
     */
    val statusNames = HashMap<ModerateReceiptStatus, String>()

    /**
     * Example: newStatuses (10, 1) removes a cached post 10 whose status_id is 0 and keeps it if
     * status_id is already 1. A pair whose second value is null removes nothing. Failures are
     * logged, not thrown.
     */
    fun invalidateCache(storeId: Int, vararg newStatuses: Pair<Int?, Int?>) {
        try {
            val postsApi = PostsApi.getPostsModerateReceipts()
            // Checks cache entries 0 to 4 of the store and skips any that are missing.
            for (i in (0..4)) {
                val data = postsApi.getMemoryCacheData(storeId, i) as DataPosts? ?: continue
                val posts = data.posts
                // убираем из кэша посты, чей новый статус отличается от закэшированного
                posts.removeAll {
                    // The first pair with this post id counts. takeIf keeps the new status only
                    // when it differs from the cached one, and a non-null result removes the post.
                    newStatuses.find{ s -> s.first == it.id }?.second?.takeIf { n -> it.kickbacks?.status_id != n } != null
                }
            }
            (ViewHelper.SearchChild(UIScreenPostsModerateReceipts::class.java) as? UIScreenPostsModerateReceipts)?.let { ui ->
                if (ui.storeId == storeId) {
                    // Reloads only when the open list screen shows this store.
                    ui.listView.reloadAdapter()
                }
            }
        }
        catch (ex: Throwable) { Logger.send("ErrorModerate", ex) }
    }

    /**
     * Does nothing unless the post has an id, a store id and an order id, and getStatus says it
     * still needs moderation. confirmationStatus uses the codes of getStatusRaw: 1 approved, 3
     * canceled, 4 skipped.
     */
    private fun setStatus(
        post: DataPost,
        confirmationStatus: Int,
        commentId: Int?, comment: String?,
        sum: Double?, checkId: String?,
        delayMillis: Long
    ) {
        val postId = post.id
        val storeId = post.order?.store_id
        val orderId = post.order?.id
        if (postId != null && storeId != null && orderId != null && getStatus(post).isNeedModerate) {
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    // Example: at time 1000 with delayMillis 5000, the stored window is (1000,
                    // 6000).
                    if (delayMillis > 0) {
                        val curTime = System.currentTimeMillis()
                        val range = Pair(curTime, curTime + delayMillis)
                        waitForRequest.put(postId, range)
                        sendEvent(eventChanged)
                        delay(delayMillis)
                        // запрос отменён или заменён другим, пока шло ожидание
                        if (waitForRequest.remove(postId) != range)
                            // remove both clears the queued state and checks it. It returns null
                            // after cancelRequest, or a different pair, and either way the
                            // coroutine stops without sending anything.
                            return@launch
                    }
                    // Marked before the call so that the UI shows InProgress while waiting for the
                    // response.
                    requestsInProgress.add(postId)
                    sendEvent(eventChanged)
                    val c = sendAsync(getApi().moderateReceiptApi.putKicksOrder,
                        * getApi().moderateReceiptApi.argsPutKicksOrder(storeId, orderId, confirmationStatus, sum, checkId, commentId, comment)
                    ).await()
                    // Cleared whatever the result, before the response is handled.
                    requestsInProgress.remove(postId)
                    if (c.isOk) {
                        // Other codes leave localStatuses unchanged, so the post falls back to its
                        // raw status.
                        val status = when(confirmationStatus) {
                            1 -> ModerateReceiptStatus.Approved
                            3 -> ModerateReceiptStatus.Canceled
                            4 -> {
                                // Also recorded globally so that wasSkipped returns true before
                                // the post data reloads.
                                IModerateReceiptHelper.globalSkipIdList.add(postId)
                                ModerateReceiptStatus.NeedModerateSkipped
                            }
                            else -> null
                        }
                        status?.let {
                            localStatuses[postId] = status
                            // The name comes from the status.name field of the response.
                            DataResultAccessors.string(c.data, "status", "name")?.let {
                                statusNames[status] = it
                            }
                        }
                    } else showErrorMessage(post, c)
                    // Sent on success and on failure so that the InProgress state clears.
                    sendEvent(eventChanged)
                    if (c.isOk) {
                        invalidateCache(storeId, Pair(postId, confirmationStatus))
                        // Counts are refreshed only after a successful change.
                        getApi().personalStoreApi.getPersonalStoreCounts.Send()
                    }
                }
                catch (ex: Throwable) {
                    Logger.send("ErrorModerate", ex)
                }
            }
        }
    }

    /**
     * Keeps a single 402 dialog on screen and is reset when that dialog closes.
     */
    private var hasDialog402 = false
    /**
     * Needs a current activity, otherwise it does nothing. Code 402 shows the balance dialog with
     * a refill button. Any other error is offered to ModerateErrorCallback views in order until
     * one returns true. If none handles it, or post is null, a toast shows the error.
     */
    fun showErrorMessage(post: DataPost?, c: Request.RequestResponse<DataResultDynamic>) {
        val activity = BaseApp.getCurrentActivity() ?: return

        if (c.data.code_raw == 402) {
            if (!hasDialog402) {
                hasDialog402 = true
                DialogMessage.show(
                    activity,
                    getStr("warning"),
                    getStr("moderate_receipt_no_money"),
                    true,
                    getStr("business_kicks_balance_refill"),
                    {
                        Helpers.get(IReportHelper::class.java).let {
                            it?.openTopUpBusinessScreen(activity)
                        }
                    }
                ).setCloseCallback {
                    hasDialog402 = false
                }
            }
        }
        else {
            var hasOwnHanler = false
            post?.let {
                ViewHelper.SearchChildren(ModerateErrorCallback::class.java, null)?.forEach {
                    if (!hasOwnHanler) {
                        val box = it as ModerateErrorCallback
                        hasOwnHanler = box.onModerateError(post, c)
                    }
                }
            }
            if (!hasOwnHanler)
                ToastHelper.show(ResponceUtil.GetError(c))
        }
    }

    /**
     * Only acts while the post is InQueue. Removing the window makes the waiting coroutine in
     * setStatus stop before it sends.
     */
    override fun cancelRequest(post: DataPost) {
        if (getStatus(post) == ModerateReceiptStatus.InQueue) {
            waitForRequest.remove(post.id)
            sendEvent(eventChanged)
        }
    }

    /**
     * Returns null when no response has supplied a name for the post's current status.
     */
    override fun getReplacedStatusName(post: DataPost): String? = statusNames[getStatus(post)]

    /**
     * Order of precedence: local result, then queued, then in progress, then the server value.
     */
    override fun getStatus(post: DataPost): ModerateReceiptStatus {
        return localStatuses[post.id]
            ?: if (waitForRequest.containsKey(post.id)) ModerateReceiptStatus.InQueue
            else if (requestsInProgress.contains(post.id)) ModerateReceiptStatus.InProgress
            else getStatusRaw(post)
    }

    /**
     * status_id 0 or 2 maps to NeedModerate, 4 to skipped, 1 to approved and 3 to canceled. Any
     * other value, or a missing one, gives Unmoderatable.
     */
    override fun getStatusRaw(post: DataPost): ModerateReceiptStatus {
        return post.kickbacks?.status_id?.let { status_id ->
            if (status_id == 0 || status_id == 2) ModerateReceiptStatus.NeedModerate
            else {
                when(status_id) {
                    4 -> ModerateReceiptStatus.NeedModerateSkipped
                    1 -> ModerateReceiptStatus.Approved
                    3 -> ModerateReceiptStatus.Canceled
                    else -> ModerateReceiptStatus.Unmoderatable
                }
            }
        } ?: ModerateReceiptStatus.Unmoderatable
    }

    /**
     * Null when the post is not waiting for a delayed request.
     */
    override fun getTimeRangeOfDelayedApprove(post: DataPost): Pair<Long, Long>? =
        waitForRequest[post.id]

    override fun onLoad() {
        super.onLoad()
        // Registers this instance under the interface name so that other modules can look it up
        // through Helpers.
        Helpers.register("com.session.core.interfaces.IModerateReceiptHelper", this)
        Urls.registerUrl("/posts/moderate/%d", "com.session.moderate_receipt.posts.UIScreenPostsModerateReceipts")
        Urls.registerUrl("/post/moderate/%d", "com.session.moderate_receipt.post.UIScreenPostModerateReceipt")
    }

    override fun searchComponentActivity(context: BaseActivity)
    : List<IComponentActivity>? {
        return listOf(ModerateReceiptComponentActivity(context))
    }

    /**
     * The list pattern is tried first, then the single-post pattern. Each screen gets the first
     * integer argument. Example: "/post/moderate/7" opens UIScreenPostModerateReceipt with 7.
     * Returns false when neither pattern matches.
     */
    override fun searchUrlOpen(url: String, shell: INavShell): Boolean {
        return Urls.getArgsByUrlAndPattern(url, "/posts/moderate/%d")?.let { data ->
            shell.addContent(
                UIScreenPostsModerateReceipts(shell.getContext(), data.getIntArg0())
            )
            true
        } ?: Urls.getArgsByUrlAndPattern(url, "/post/moderate/%d")?.let { data ->
            shell.addContent(
                UIScreenPostModerateReceipt(shell.getContext(), data.getIntArg0())
            )
            true
        } ?: false
    }

    /**
     * Approves immediately, sending the sum and check id.
     */
    override fun setApproved(post: DataPost, sum: Double, checkId: String?) =
        setStatus(post, 1, null, null, sum, checkId, 0)

    /**
     * Only posts with a store id and an order id that still need moderation are sent. Their order
     * ids are grouped by store and sent as one batch request per store, one store after another.
     * Response items with status id 1 become local Approved entries.
     */
    override fun setApprovedAll(posts: ArrayList<DataPost>) {
        GlobalScope.launch(Dispatchers.Main) {
            val postsByStore = HashMap<Int, ArrayList<Pair<Int?, Int>>>()
            val list = ArrayList<Int?>()
            for (post in posts) {
                val storeId = post.order?.store_id
                val orderId = post.order?.id
                val status = getStatus(post)
                if (storeId != null && orderId != null && status.isNeedModerate) {
                    val arr = postsByStore.getOrPut(storeId) { ArrayList() }
                    list.add(post.id)
                    arr.add(Pair(post.id, orderId))
                }
            }
            // Every selected post is marked before the first batch, so each stays InProgress until
            // its own store's response arrives.
            requestsInProgress.addAll(list)
            sendEvent(eventChanged)
            var hasChanges = false
            for ((storeId, arr) in postsByStore) {
                val c = sendAsync(getApi().moderateReceiptApi.putKicksOrders,
                    * getApi().moderateReceiptApi.argsPutKicksOrders(storeId, ArrayList(arr.map { it.second }), 1)
                ).await()
                val added = ArrayList<Pair<Int?, Int>>()
                // Post ids of this store are cleared whatever the response was.
                requestsInProgress.removeAll(arr.map { it.first })
                hasChanges = hasChanges || c.isOk
                (DataResultAccessors.list(c.data, "items"))?.forEach {
                    val status = DataResultAccessors.getInt(it, "status", "id")
                    if (status == 1) {
                        hasChanges = true
                        // Response items carry the order id, which is matched to arr's second
                        // value to get back the post id.
                        val id = arr.find{ p -> p.second == DataResultAccessors.getInt(it, "id") }?.first
                        if (id != null) {
                            added.add(Pair(id, 1))
                            localStatuses[id] = ModerateReceiptStatus.Approved
                            DataResultAccessors.string(it, "status", "name")?.let {
                                statusNames[ModerateReceiptStatus.Approved] = it
                            }
                        }
                    }
                }
                sendEvent(eventChanged)
                // Only items approved in this response are pruned from the cache.
                invalidateCache(storeId, * added.toTypedArray())
                if (!c.isOk) showErrorMessage(null, c)
            }
            // True if any batch succeeded or any item came back approved, and the counts are
            // refreshed once.
            if (hasChanges)
                getApi().personalStoreApi.getPersonalStoreCounts.Send()
        }
    }

    /**
     * Approval waits 5000 ms, during which cancelRequest can still stop it.
     */
    override fun setApprovedDelayed(post: DataPost) = setStatus(post, 1, null, null, null, null, 5000)

    override fun setCanceled(post: DataPost, commentId: Int?, comment: String?) =
        setStatus(post, 3, commentId, comment, null, null, 0)

    override fun setSkipped(post: DataPost, commentId: Int?, comment: String?) =
        setStatus(post, 4, commentId, comment, null, null, 0)

    /**
     * True for a server status of 4, or for a post skipped earlier through setSkipped.
     */
    override fun wasSkipped(post: DataPost): Boolean =
        (post.kickbacks?.status_id == 4) || IModerateReceiptHelper.globalSkipIdList.contains(post.id)

    override val name: String get() = "ModerateReceipt"
}

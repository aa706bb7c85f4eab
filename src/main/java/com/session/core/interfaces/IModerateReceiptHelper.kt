package com.session.core.interfaces

import com.session.core.data.DataPost
import com.garraria.EventsUtils

/**
 * Moderating receipt posts: approving, canceling and putting aside, with local statuses until
 * the server's answer.
 */
interface IModerateReceiptHelper {
    companion object {
        /**
         * Sent whenever a post's moderation status changes.
         */
        val eventModeration: Int = EventsUtils.Id("IModerateReceiptHelper_eventModeration")

        /**
         * Ids of the posts put aside in this session.
         */
        val globalSkipIdList: MutableSet<Int?> = HashSet()
    }

    fun getStatus(post: DataPost): ModerateReceiptStatus

    /**
     * The status from the post's own data, without local changes.
     */
    fun getStatusRaw(post: DataPost): ModerateReceiptStatus

    /**
     * The server's name of the post's new status, when it was changed in this session.
     */
    fun getReplacedStatusName(post: DataPost): String?

    /**
     * Start and end (ms) of the delay before a queued approval is sent.
     */
    fun getTimeRangeOfDelayedApprove(post: DataPost): Pair<Long, Long>?

    fun setApproved(post: DataPost, sum: Double, checkId: String?)

    fun setApprovedAll(posts: ArrayList<DataPost>)

    /**
     * Approves after a delay in which [cancelRequest] still stops it.
     */
    fun setApprovedDelayed(post: DataPost)

    fun cancelRequest(post: DataPost)

    fun setCanceled(post: DataPost, commentId: Int?, comment: String?)

    fun setSkipped(post: DataPost, commentId: Int?, comment: String?)

    fun wasSkipped(post: DataPost): Boolean
}

package com.session.core.interfaces

import android.view.View

/**
 * The counters of new items (menu counts), stored and refreshed from the server, and their
 * bubbles.
 */
interface ICountersHelper {
    companion object {
        fun getPostCommentsKey(postId: Int?): String = "post_comments_count_$postId"

        fun getPostLikesKey(postId: Int?): String = "post_likes_count_$postId"

        fun getModerateCount(storeId: Int): String = "moderate_count_$storeId"

        fun getModerateInReviewCount(storeId: Int): String = "moderate_in_review_count_$storeId"

        fun getModeratePendingCount(storeId: Int): String = "moderate_pending_count_$storeId"

        fun getModerateAwaitingReplyCount(storeId: Int): String = "moderate_awaiting_reply_count_$storeId"
    }

    /**
     * The id of the storage that holds the counter of [key].
     */
    fun getCounterStorageId(key: String): Int?

    /**
     * The sum of the counters of [keys].
     */
    fun getCountForCounters(vararg keys: String): Int

    /**
     * A bubble showing a counter; [view] is redrawn when it changes.
     */
    fun createDrawableCounterBubble(view: View? = null, settings: DataBubbleSettings = DataBubbleSettings()): BaseDrawableCounterBubble

    /**
     * Marks the counters of the item shown by [view] as read.
     */
    fun createCounterItemManager(view: View): ICounterItemManager

    /**
     * Logs every stored counter.
     */
    fun dumpAll()

    /**
     * The counters of one list item.
     */
    interface ICounterItemManager {
        /**
         * Points the manager at the item [id] of the counter [key].
         */
        fun setData(key: String, id: Int?)

        /**
         * Marks the item as read.
         */
        fun tryRead()
    }
}

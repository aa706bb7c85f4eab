package com.session.core.data

import com.garraria.updater.IListRequest
import java.io.Serializable
import java.util.Date

/**
 * A post of the feed.
 */
class DataPost : Serializable, IListRequest.HeaderAware {
    /** A post's row takes the whole width of a grid (tiles of posts are DataItemPostSmall). */
    override val isHeader: Boolean
        get() = true

    var id: Int = 0
    var title: String? = null
    var description: String? = null
    var user: DataPostUser? = null
    var community: DataPostCommunity? = null
    var order: DataPostOrder? = null
    var kickbacks: DataPostKickbacks? = null
    var files: ArrayList<DataPosts.DataPostFile>? = null
    var is_show_author: Boolean? = null
    var small_preview: String? = null
    var small_preview_box: String? = null
    /** Counts of the post's likes and comments, and whether the user likes it. */
    var likes_count: Int? = null
    var comments_count: Int? = null
    var is_liked: Boolean? = null
    /** When the post was published. */
    var publishDate: Date? = null
    /** The event time of a post of the calendar. */
    var calendar_date_from: Date? = null
    var calendar_date_to: Date? = null
    /** The feed the post was loaded for; set by the app, not sent by the server. */
    var feedType: FeedType? = null

    enum class FeedType {
        MyFeed,
        Other
    }

    class DataPostCommunity : Serializable {
        var id: Int? = null
        var title: String? = null
        var logo_image: String? = null
    }

    /** The purchase a cheque post is about. */
    class DataPostOrder : Serializable {
        var id: Int? = null
        var member_id: String? = null
        var store_id: Int? = null
    }

    /** Moderation state of the cheque's kickback. */
    class DataPostKickbacks : Serializable {
        var status_id: Int? = null
        var status_name: String? = null
        var can_moderate: Boolean? = null
    }
}

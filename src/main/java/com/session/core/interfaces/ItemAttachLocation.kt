package com.session.core.interfaces

/**
 * Where a post attachment is shown.
 */
enum class ItemAttachLocation {
    /** The only attachment of a post in a feed. */
    FeedSingle,
    /** One page of a post's gallery in a feed. */
    FeedGallery,
    /** One page of the post's own gallery screen. */
    PostGallery;

    /** Shown in a feed, not on the post's own screen. */
    fun isFeed(): Boolean = this == FeedSingle || this == FeedGallery
}

package com.session.core.interfaces

import com.session.core.data.DataPost
import com.session.core.data.DataPosts

/**
 * A view of one file attached to a post.
 */
interface IUIItemAttach {
    /**
     * Shows [data] of [post] at [location], [aspect] being its height to width.
     */
    fun setFile(post: DataPost, data: DataPosts.DataPostFile, location: ItemAttachLocation, aspect: Double)

    /**
     * Shows a description (the file's title) with the file.
     */
    fun addDescription(description: CharSequence)

    /**
     * Drops what the view shows before it is reused.
     */
    fun clean()
}

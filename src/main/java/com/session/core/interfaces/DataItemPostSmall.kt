package com.session.core.interfaces

import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.garraria.FormHashCalculator
import com.garraria.updater.IListRequest

/**
 * A post as a tile of a posts grid, showing its first gallery file.
 */
open class DataItemPostSmall(val post: DataPost, val file: DataPosts.DataPostFile?) : IListRequest.IdentifiableItem {
    val postId get() = post.id

    override val id: Int
        get() = FormHashCalculator.Get(javaClass.simpleName, post.id)

    override val modifyId: Int
        get() = FormHashCalculator.Get(post.hashCode(), file?.hashCode())
}

package com.session.core.interfaces

import com.session.core.data.DataPost

/**
 * Unsubscribing from authors, offered in a post's menu.
 */
interface IUnsubscribesHelper {
    /**
     * True when the post's menu offers to unsubscribe from its author.
     */
    fun hasPostMenu(post: DataPost): Boolean
}

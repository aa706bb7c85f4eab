/*
 * Opens the post editor in edit mode for the post postId.
 */
package com.session.posts

import androidx.annotation.Keep
import com.session.core.Urls
import com.session.core.toContent
import com.session.posts.ui.edit.UIScreenCreatePost

/**
 * "/post/edit/%d": opens the editor of the post [postId].
 */
@Keep
class RunnablePostEdit(private val postId: Int) : Runnable {
    override fun run() {
        // The running shell is preferred over the main one, and with no context nothing opens.
        val context = (Urls.runnedShell ?: Urls.shellMain())?.context ?: return
        toContent(UIScreenCreatePost(context, UIScreenCreatePost.ModeEdit, postId))
    }
}

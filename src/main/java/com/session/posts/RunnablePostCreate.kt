package com.session.posts

import androidx.annotation.Keep
import com.session.core.Urls
import com.session.core.toContent
import com.session.posts.ui.edit.UIScreenCreatePost

/**
 * "/post/add" and "/post/add/%d": opens the editor of a new post (of the community [communityId]
 * when given).
 */
@Keep
class RunnablePostCreate(private val communityId: Int?) : Runnable {
    override fun run() {
        val context = (Urls.runnedShell ?: Urls.shellMain())?.context ?: return
        toContent(UIScreenCreatePost(context, UIScreenCreatePost.ModeCreate, communityId))
    }
}

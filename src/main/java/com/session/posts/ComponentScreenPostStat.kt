package com.session.posts

import com.session.core.components.IComponentScreen
import com.session.core.data.DataPost
import com.session.core.ui.shell.nav.IScreen
import com.session.posts.api.PostsApi
import com.garraria.updater.DataResultDynamic

/**
 * Keeps the likes and comments counts of the posts shown by a screen up to date: when the screen
 * is attached, and whenever its layout shows another set of posts ([getIds]), their counts are
 * requested and handed to [onStat] (true: the screen shows them at once).
 */
class ComponentScreenPostStat(
    private val getIds: () -> List<Int>,
    private val onStat: (data: DataResultDynamic, willVisualizeImmediately: Boolean) -> Unit
) : IComponentScreen() {

    companion object {
        /** Copies the counts of [dynamic] into [post]; true when one of them changed. */
        fun fillWith(post: DataPost, dynamic: DataResultDynamic): Boolean {
            val likes = dynamic.getInteger(post.likes_count, "likes_count")
            val comments = dynamic.getInteger(post.comments_count, "comments_count")
            val liked = dynamic.getBoolean(post.is_liked, "is_liked")
            val changed = likes != post.likes_count || comments != post.comments_count || liked != post.is_liked
            post.likes_count = likes
            post.comments_count = comments
            post.is_liked = liked
            return changed
        }
    }

    private var lastIds: List<Int> = emptyList()

    override fun onAttachScreen(screen: IScreen) {
        super.onAttachScreen(screen)
        lastIds = emptyList()
        update()
    }

    override fun onLayout() {
        update()
    }

    private fun update() {
        val ids = getIds().distinct()
        if (ids.isEmpty() || ids == lastIds) return
        lastIds = ids
        PostsApi.postsStat.SendWithCallback({ response ->
            if (response.isOk) onStat(response.data, screen != null)
        }, ids.joinToString(","))
    }
}

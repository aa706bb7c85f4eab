/*
 * Supplies the calendar with posts. It offers a create-post icon to users who may write posts,
 * starts a fetch of the posts between two dates, and builds calendar items from the cached result
 * of that same request. getData only reads the cache, so it returns null until data for that date
 * pair has been cached.
 */
package com.session.posts

import androidx.annotation.Keep

import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.DataItemCalendarPlugin
import com.session.core.interfaces.ICalendarPlugin
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.RoleHelper
import com.session.core.runUrl
import com.session.core.toContent
import com.session.posts.api.PostsApi
import com.session.posts.ui.edit.UIScreenCreatePost
import com.garraria.Dimens

import kotlinx.coroutines.Job

@Keep
class PostCalendarPlugin : ICalendarPlugin {
    /**
     * Opens a post by routing "/post/<id>" through the shell; data that is not a DataPost, or has
     * a null id, is ignored.
     */
    private val opener: (UINavShell, Any) -> Unit = { shell, data -> if (data is DataPost) data.id?.let { runUrl("/post/${it.toInt()}", shell) } }
    override fun getIcons(screen: BaseScreen): List<DataShellIcon>? {
        // Returns null rather than an empty list when the role check fails.
        return if (RoleHelper.canWritePost()) arrayListOf<DataShellIcon>().apply {
            add(DataShellIcon("ic_create_post_svg") {
                toContent(UIScreenCreatePost(it.context, 3, null))
            }.apply {
                this.iconSize = Dimens.d25
            })
        } else null
    }

    override fun requestData(date1: String, date2: String): Job {
        return PostsApi.getPostsByInterval().sendAsync(*PostsApi.getPostsByInterval().Args(date1, date2))
    }

    override fun getData(date1: String, date2: String): List<DataItemCalendarPlugin>? {
        // Uses the same request and Args(date1, date2) as requestData, so the cache key matches.
        return (PostsApi.getPostsByInterval().getCacheData(*PostsApi.getPostsByInterval().Args(date1, date2)) as DataPosts?)?.let {
            arrayListOf<DataItemCalendarPlugin>().apply {
                it.posts?.forEach {
                    // Each post is marked as MyFeed before it is wrapped, and the post is passed
                    // as both the first and the second argument.
                    it.feedType = DataPost.FeedType.MyFeed
                    add(DataItemCalendarPlugin(it, it, opener))
                }
            }
        }
    }
}

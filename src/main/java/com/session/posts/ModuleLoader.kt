/*
 * Acts as the posts module's entry point. onLoad registers the loader itself as the IPostsHelper
 * in Helpers, maps in-app URL patterns to screen and runnable class names, hooks incoming
 * notifications, and registers plugin class names for other modules. After that, other modules
 * reach posts features through the IPostsHelper methods, which mostly forward to PostsApi, screen
 * constructors or ICOHelper. searchUrlOpen turns a URL string into a posts or community screen
 * pushed onto a nav shell, and removePostsByUser edits the cached post lists of open screens in
 * place. The only state is a flag that limits list-item registration to one pass per loader
 * instance.
 */
package com.session.posts

import android.content.Context
import android.graphics.Bitmap
import android.view.View

import androidx.annotation.Keep

import com.session.core.Notifications
import com.session.core.Urls
import com.session.core.getIntArg0
import com.session.core.api.RequestDynamic
import com.session.core.components.ICoreModuleLoader
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.interfaces.DataItemPostSmall
import com.session.core.interfaces.DataItemPostSmallVideo
import com.session.core.interfaces.ICalendarPlugin
import com.session.core.interfaces.IChatMessagePlugin
import com.session.core.interfaces.IMySessiaPlugin
import com.session.core.interfaces.ISearchPlugin
import com.session.core.interfaces.getApi
import com.session.core.interfaces.IPostsHelper
import com.session.core.ui.shell.nav.INavShell
import com.session.core.ui.shell.nav.UINavShell
import com.session.core.utils.ViewHelper
import com.session.helpers.ICOHelper
import com.session.posts.api.PostsApi
import com.session.posts.search.UIScreenPostsSearch
import com.session.posts.ui.BaseUIScreenPosts
import com.session.posts.ui.UIItemPost
import com.session.posts.ui.UIItemPostSmall
import com.session.posts.ui.UIItemPostSmallVideo
import com.session.posts.ui.UIScreenPosts
import com.session.posts.ui.UIScreenPostsByCompany
import com.session.posts.ui.UIScreenPostsByUser
import com.session.posts.ui.UIScreenPostsPopularChecks
import com.session.posts.ui.community.UIScreenCommunities
import com.session.posts.ui.community.UIScreenCommunitiesSearch
import com.session.posts.ui.community.UIScreenCommunitiesSettings
import com.session.posts.ui.community.UIScreenCommunity
import com.session.posts.ui.edit.UIScreenCreatePost
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request

import java.util.ArrayList

@Keep
class ModuleLoader : ICoreModuleLoader(), IPostsHelper {
    /**
     * Set on the first registerPostItemView call and never cleared, so later calls skip
     * registering the three item renderers again.
     */
    private var isPostItemRegistered = false

    /**
     * Returns the request object from PostsApi unchanged; callers supply the arguments when they
     * send it.
     */
    override fun getPostsByUser(): Request<DataPosts> {
        return PostsApi.getPostsByUser()
    }

    override fun getPostsByInterval(): Request<DataPosts> {
        return PostsApi.getPostsByInterval()
    }

    /**
     * Mode and id go straight to UIScreenCreatePost; PostCalendarPlugin, for example, builds that
     * screen with mode 3 and a null id.
     */
    override fun createPostsEditScreen(context: Context, mode: Int, id: Int?): View {
        return UIScreenCreatePost(context, mode, id)
    }

    /**
     * Links each post data class to the list item view that renders it, so lists can draw full
     * posts, small posts and small video posts.
     */
    override fun registerPostItemView() {
        if (!isPostItemRegistered) {
            isPostItemRegistered = true
            ListVisualizer.Register(DataPost::class.java) { UIItemPost(it) }
            ListVisualizer.Register(DataItemPostSmall::class.java) { UIItemPostSmall(it) }
            ListVisualizer.Register(DataItemPostSmallVideo::class.java) { UIItemPostSmallVideo(it) }
        }
    }

    /**
     * This request comes from the shared getApi accessor rather than from PostsApi.
     */
    override fun getCommunitySettingsRequest(): RequestDynamic {
        return getApi().communitiesApi.getCommunitySettings()
    }

    // Drops the user's posts from the cached data of every posts screen in the navigation shell
    override fun removePostsByUser(userId: Int, view: View) {
        // Without a UINavShell the method returns early and no cache is touched.
        val shell = ViewHelper.SearchChild(UINavShell::class.java) as UINavShell? ?: return
        // The shown screen is only included when it is a posts screen; it is added after the posts
        // screens found in the back stack.
        val posts = shell.currentContent as? BaseUIScreenPosts
        val content = ArrayList<BaseUIScreenPosts>()
        content.addAll(shell.searchInStack(BaseUIScreenPosts::class.java))
        posts?.let { content.add(it) }
        // Each screen's cache is looked up with the same request and args the screen loaded with;
        // screens with no cached DataPosts are skipped.
        content.forEach { screen ->
            val cache = screen.request.getCacheData(*screen.args) as DataPosts?
            cache?.let {
                // Matches on the author's id, so posts with a null user are kept. Example: userId
                // 7 drops every cached post whose user.id is 7.
                it.posts.removeAll { post -> post.user?.id == userId }
                // Reloading the adapter makes the list show the trimmed cache.
                if (screen == screen) screen.listView.reloadAdapter()
            }
        }
    }

    /**
     * Exact URLs are tested first, then numbered patterns in a fixed order. Returns true once a
     * screen has been added, and false when nothing matched, in which case the shell is left
     * unchanged.
     */
    @Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
    override fun searchUrlOpen(url: String, shell: INavShell): Boolean {
        var result = false

        // Both "/post" and "/posts" open the general feed.
        if (url == "/post" || url == "/posts") {
            shell.addContent(UIScreenPosts(shell.context))
            result = true
        } else if (url == "/posts/checks") {
            // The third argument picks checks (true) or nochecks (false); the null second argument
            // means no numeric id.
            shell.addContent(UIScreenPosts(shell.context, null, true))
            result = true
        } else if (url == "/posts/nochecks") {
            shell.addContent(UIScreenPosts(shell.context, null, false))
            result = true
        } else if (url == "/posts/search") {
            shell.addContent(UIScreenPostsSearch(shell.context))
            result = true
        } else if (url == "/communities") {
            shell.addContent(UIScreenCommunities(shell.context))
            result = true
        } else if (url == "/communities/search") {
            shell.addContent(UIScreenCommunitiesSearch(shell.context))
            result = true
        } else if (url == "/communities/settings") {
            shell.addContent(UIScreenCommunitiesSettings(shell.context))
            result = true
        } else if (url == "/posts/popular_checks") {
            shell.addContent(UIScreenPostsPopularChecks(shell.context))
            result = true
        } else {
            // A lookup yields null when the URL does not fit the pattern, and the elvis turns that
            // into false so the next pattern is tried. Example: "/community/12" opens
            // UIScreenCommunity with id 12, read by getIntArg0.
            result = Urls.getArgsByUrlAndPattern(url, "/community/%d")?.let {
                shell.addContent(UIScreenCommunity(shell.context, it.getIntArg0()))
                true
            } ?: false
            if (result == false) {
                // Example: "/posts/5" opens UIScreenPosts for 5. The checks variant is tried only
                // when the plain pattern did not match.
                result = Urls.getArgsByUrlAndPattern(url, "/posts/%d")?.let {
                    shell.addContent(UIScreenPosts(shell.context, it.getIntArg0()))
                    true
                } ?: false
                if (result == false) {
                    result = Urls.getArgsByUrlAndPattern(url, "/posts/%d/checks")?.let {
                        shell.addContent(UIScreenPosts(shell.context, it.getIntArg0(), true))
                        true
                    } ?: false
                }
            }
            // The nochecks variant is tried in its own step, only while result is still false.
            if (result == false) {
                result = Urls.getArgsByUrlAndPattern(url, "/posts/%d/nochecks")?.let {
                    shell.addContent(UIScreenPosts(shell.context, it.getIntArg0(), false))
                    true
                } ?: false
            }
            if (result == false) {
                // The user variants pass null, true or false as the third argument, following the
                // plain, checks and nochecks suffixes.
                result = Urls.getArgsByUrlAndPattern(url, "/posts/user/%d")?.let {
                    shell.addContent(UIScreenPostsByUser(shell.context, it.getIntArg0(), null))
                    true
                } ?: false
                if (result == false) {
                    result = Urls.getArgsByUrlAndPattern(url, "/posts/user/%d/checks")?.let {
                        shell.addContent(UIScreenPostsByUser(shell.context, it.getIntArg0(), true))
                        true
                    } ?: false
                }
            }
            if (result == false) {
                result = Urls.getArgsByUrlAndPattern(url, "/posts/user/%d/nochecks")?.let {
                    shell.addContent(UIScreenPostsByUser(shell.context, it.getIntArg0(), false))
                    true
                } ?: false
            }
            if (result == false) {
                // This is the last fallback; if it fails too, the method returns false.
                result = Urls.getArgsByUrlAndPattern(url, "/posts/company/%d")?.let {
                    shell.addContent(UIScreenPostsByCompany(shell.context, it.getIntArg0()))
                    true
                } ?: false
            }
        }
        return result
    }

    /**
     * The bitmap comes entirely from ICOHelper.
     */
    override fun getCheckBitmap(order: DataResultDynamic): Bitmap {
        return ICOHelper.getCheckBitmap(order)
    }

    /**
     * Sends the posts request with all three argsPosts values null; the notification hook in
     * onLoad calls this.
     */
    override fun requestPosts() {
        PostsApi.getPosts().Send(*PostsApi.argsPosts(null, null, null))
    }

    override fun onLoad() {
        // The parent's onLoad runs before this module does its own registration.
        super.onLoad()
        // Registered under the interface's class name, so other modules look this loader up by
        // IPostsHelper.
        Helpers.register(IPostsHelper::class.java.name, this)

        // Each pattern maps to a class name string, where %d stands for a number such as the one
        // read back by getIntArg0. "/post/%d", "/post/%d/%d" and the web post address all lead to
        // UIScreenPost.
        Urls.registerUrl("/communities", "com.session.posts.ui.community.UIScreenCommunities")
        Urls.registerUrl("/communities/search", "com.session.posts.ui.community.UIScreenCommunitiesSearch")
        Urls.registerUrl("/communities/settings", "com.session.posts.ui.community.UIScreenCommunitiesSettings")
        Urls.registerUrl("/community/add", "com.session.posts.ui.community.UIScreenCommunityEdit")
        Urls.registerUrl("/community/edit/%d", "com.session.posts.ui.community.UIScreenCommunityEdit")
        Urls.registerUrl("/post/%d", "com.session.posts.ui.UIScreenPost")
        Urls.registerUrl("/community/%d", "com.session.posts.ui.community.UIScreenCommunity")
        Urls.registerUrl("/post/%d/%d", "com.session.posts.ui.UIScreenPost")
        Urls.registerUrl("/post/%d/likes", "com.session.posts.ui.UIScreenLikes")
        Urls.registerUrl("/post/add", "com.session.posts.RunnablePostCreate")
        Urls.registerUrl("/post/add/%d", "com.session.posts.RunnablePostCreate")
        Urls.registerUrl("/post/edit/%d", "com.session.posts.RunnablePostEdit")
        Urls.registerUrl("/posts/user/%d", "com.session.posts.ui.UIScreenPostsByUser")
        Urls.registerUrl("/posts/user/%d/checks", "com.session.posts.ui.UIScreenPostsByUser")
        Urls.registerUrl("/posts/user/%d/nochecks", "com.session.posts.ui.UIScreenPostsByUser")
        Urls.registerUrl("/posts/company/%d", "com.session.posts.ui.UIScreenPostsByCompany")
        Urls.registerUrl("/posts/popular_checks", "com.session.posts.ui.UIScreenPostsPopularChecks")
        Urls.registerUrl("/posts/search", "com.session.posts.search.UIScreenPostsSearch")
        Urls.registerUrl("https://social-app.example/community/post/%d", "com.session.posts.ui.UIScreenPost")

        // Sends the www form of a web post address to the in-app "/post/%d" route.
        Urls.registerUrlToInApp("https://www.social-app.example/community/post/%d", "/post/%d")

        Notifications.registerOnReceived {
            // Only the prefix is tested, so "/posts..." strings also trigger a fresh posts
            // request.
            if (it.startsWith("/post"))
                requestPosts()
        }

        // Plugins are registered by class name under their interface's name; ISearchPlugin gets
        // two entries, one for posts and one for communities.
        Helpers.registerPlugin(IMySessiaPlugin::class.java.name, "com.session.posts.PostsMySessiaPlugin")
        Helpers.registerPlugin(IChatMessagePlugin::class.java.name, "com.session.posts.PostMessagingPlugin")
        Helpers.registerPlugin(ICalendarPlugin::class.java.name, "com.session.posts.PostCalendarPlugin")
        Helpers.registerPlugin(ISearchPlugin::class.java.name, "com.session.posts.search.PostsSearchPlugin")
        Helpers.registerPlugin(ISearchPlugin::class.java.name, "com.session.posts.ui.community.CommunitiesSearchPlugin")
    }

    /**
     * Name reported for this module.
     */
    override val name: String
        get() = "Posts"
}

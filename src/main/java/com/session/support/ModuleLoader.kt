/*
 * Plugs the support feature into the host app. On load it registers itself as the support helper,
 * maps support URL patterns to screens or to its own handlers called by name, picks a sound for
 * support notifications and registers a chat plugin. Through the helper interface it adds a report
 * entry to post menus for posts whose user id differs from the cached profile id. It also builds
 * the support shell button and opens complaint or ticket screens. Order links look up existing
 * tickets and either open a matching one or start a new ticket.
 */
package com.session.support

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import com.session.core.Notifications
import com.session.core.Urls
import com.session.core.api.RequestProfile
import com.session.core.data.DataPost
import com.session.core.dialog.showProgress
import com.session.core.extensions.decoded
import com.session.core.extensions.getStr
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.IPostsHelper
import com.session.core.interfaces.ISupportHelper
import com.session.core.interfaces.IUnsubscribesHelper
import com.session.core.interfaces.getApi
import com.session.core.toContent
import com.session.core.ui.UIButtonIcon
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.utils.FioHelper
import com.session.support.api.RequestSupportTickets
import com.session.support.tickets.TicketScreens
import com.session.support.ui.UIScreenSupportComplaint
import com.session.support.ui.UIScreenSupportTickets
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.UnsupportedEncodingException

@Keep
class ModuleLoader : IModuleLoader(), ISupportHelper {
    /**
     * Builds the complaint choices. The post itself is always offered. The author is offered only
     * when is_show_author is true and a username exists, and the community only when it has a
     * title, with "%s" replaced by that name. The action text passed on as details names the
     * author when shown, otherwise the community; for example, post 5 by "ann" with id 9 gives
     * "post: 5 ann (id: 9)".
     */
    private fun reportContent(post: DataPost, parent: View, plugins: List<Pair<String, () -> Unit>>?) {
        val types = ArrayList<String>()
        types.add(getStr("complain_about_post"))
        if (post.is_show_author == true) post.user?.username?.let { types.add(getStr("complain_about_user").replace("%s", it)) }
        post.community?.title?.let { types.add(getStr("complain_about_community").replace("%s", it)) }
        val action = when {
            (post.is_show_author == true) -> "post: ${post.id} ${post.user?.username} (id: ${post.user?.id})"
            else -> "post: ${post.id} ${post.community?.title} (community_id: ${post.community?.id})"
        }
        toContent(UIScreenSupportComplaint(parent.context, types, action, plugins))
    }

    override fun createPostMenuItem(parent: View, post: DataPost): Pair<CharSequence, () -> Unit>? {
        var result: Pair<CharSequence, () -> Unit>? = null
        // Gives null for the user's own posts, matching hasPostMenuItem. When no profile is cached
        // and the post has no user, both ids are null and no item is offered.
        if (RequestProfile.cacheData?.id != post.user?.id) {
            val isFollowed = post.is_show_author == true
            val userId = post.user?.id
            var plugins: List<Pair<String, () -> Unit>>? = null
            // The unfollow entry is added only when the author is shown, the unsubscribes helper
            // is registered and returns true, and the author id is known.
            if ((isFollowed && (Helpers.get(IUnsubscribesHelper::class.java)?.hasPostMenu(post) == true)) && (userId != null)) {
                plugins = listOf(
                    Pair(getStr("user_profile_unfollow") + " " + FioHelper.getFio(post.user!!.name, post.user!!.surname), {
                        // The launch is on the main dispatcher, so removing posts after the
                        // awaited request runs on the UI thread. Posts are removed only when the
                        // response reports isOk.
                        GlobalScope.launch(Dispatchers.Main) {
                            val response = getApi().socialApi.deleteUserSubscribe.sendAsync(userId).await()
                            if (response.isOk) Helpers.get(IPostsHelper::class.java)?.removePostsByUser(userId, parent)
                        }
                    })
                )
            }
            result = Pair(getStr("report_content"), { reportContent(post, parent, plugins) })
        }
        return result
    }

    override fun getSupportButton(context: Context): UIButtonIcon {
        return UIButtonIcon(context).also {
            // Tapping the icon opens the ticket list. The counter id stays null when no counters
            // helper is registered.
            it.data = DataShellIcon("ic_support_v2_svg", {
                toContent(UIScreenSupportTickets(it.context))
            }).also { data ->
                data.storageCounterId = Helpers.get(ICountersHelper::class.java)?.getCounterStorageId("support_count")
                data.svgScale = 2.0
            }
        }
    }

    override fun hasPostMenuItem(parent: View, post: DataPost): Boolean {
        return RequestProfile.cacheData?.id != post.user?.id
    }

    override val name: String
        get() = "Support"

    override fun onLoad() {
        super.onLoad()
        Helpers.register("com.session.core.interfaces.ISupportHelper", this)
        Urls.registerUrl("/support", "com.session.support.ui.UIScreenSupportTickets")
        Urls.registerUrl("/support/%d", "com.session.support.ui.UIScreenSupportMessenger")
        // supportNew takes a nullable id and details, so one method serves all three patterns.
        Urls.registerUrlToMethod("/support/new/%d|%s", this, "supportNew")
        Urls.registerUrlToMethod("/support/new/%d", this, "supportNew")
        Urls.registerUrlToMethod("/support/new", this, "supportNew")
        Urls.registerUrlToMethod("/support/order/%d", this, "supportNewForOrder")
        // Paths starting with "/support" get the short sound; this finder returns null for every
        // other path.
        Notifications.registerSoundFinder {
            if (it.startsWith("/support")) R.raw.notify_short else null
        }
        Helpers.registerPlugin("com.session.core.interfaces.IChatMessagePlugin", "com.session.support.SupportMessagingPlugin")
    }

    override fun showComplaintScreen(context: Context, itemList: List<CharSequence>, technicalDetails: String) {
        toContent(UIScreenSupportComplaint(context, itemList, technicalDetails))
    }

    override fun showCreateTicketScreen(context: Context, details: String?, categoryId: Int) {
        TicketScreens.showCreateTicketScreen(context, details, categoryId)
    }

    @Keep
    @Throws(UnsupportedEncodingException::class)
    fun supportNew(shell: UIBaseNavShell, id: Int?, details: String?) =
        TicketScreens.showCreateTicketScreen(shell.context, details?.decoded, id ?: -1)

    @Keep
    fun supportNewForOrder(shell: UIBaseNavShell, orderId: Int) {
        // Requests tickets for "Order <id>" behind a progress indicator, then takes the first item
        // whose category id is 17 and whose status_id is not 4. For example, order 42 with no such
        // ticket opens a new ticket with details "Order 42" in category 17.
        RequestSupportTickets.showProgress(RequestSupportTickets.Args("Order $orderId")) { data ->
            //ищем, есть ли незакрытый тикет поддержки по заказу
            val result = data.createList("id", "items", null).firstOrNull { d ->
                (d.getInteger(null, "category", "id") == 17) && (d.getInteger(null, "status_id") != 4)
            }
            if (result != null) shell.context.let { c ->
                TicketScreens.showTicketScreen(c, TicketScreens.getTicketParams(result))
            }
            // Only one of the two branches runs, since both test the same result.
            if (result == null) shell.context.let { c ->
                TicketScreens.showCreateTicketScreen(c, "Order $orderId", 17)
            }
        }
    }
}

/*
 * Shows a community profile screen whose collapsing header moves between heightHeaderMin and
 * heightHeaderMax, is painted by a stack of drawers and holds tabbed pages. The profile request
 * fills dataCommunity, passes it to the header drawer and rebuilds the tabs. The subscribe button
 * flips the cached is_subscribe flag at once, posts the change and restores the flag if the reply
 * is not OK. Top-bar icons open the subscribers tab or share the community once its data has
 * loaded.
 */
package com.session.posts.ui.community

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import com.session.core.components.setRequest
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.ICommunitiesApi
import com.session.core.interfaces.api
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.IconPlacement
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.getOffset
import com.session.core.utils.scrollheader.DataDynamicHeaderPage
import com.session.core.utils.scrollheader.DynamicHeaderManagerSettings
import com.session.core.utils.scrollheader.DynamicHeaderManagerTabsStyle
import com.session.core.utils.scrollheader.setupDynamicHeader
import com.session.core.utils.scrollheader.drawer.DrawerGradientBackground
import com.session.core.utils.scrollheader.drawer.DrawerScreenRound
import com.session.core.utils.scrollheader.drawer.DrawerTitle
import com.session.posts.CommunityShare
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.bool
import kotlinx.coroutines.launch

@SuppressLint("ViewConstructor")
class UIScreenCommunity(context: Context, private val communityId: Int): BaseScreen(context) {

    /**
     * Both limits include the top panel offset: collapsed adds the default tab strip height,
     * expanded adds Dimens.d140.
     */
    companion object {
        @JvmField
        val heightTop = TopLayout.Panel.getOffset()
        @JvmField
        val heightHeaderMinPlus = DynamicHeaderManagerTabsStyle.getDefaultTabsHeight()
        @JvmField
        val heightHeaderMaxPlus = Dimens.d140
        @JvmField
        val heightHeaderMin = heightTop + heightHeaderMinPlus
        @JvmField
        val heightHeaderMax = heightTop + heightHeaderMaxPlus
    }

    /**
     * Stays null until the profile request delivers, and while it is null the subscribe click and
     * the share icon do nothing.
     */
    private var dataCommunity: DataResultDynamic? = null

    private val manager = setupDynamicHeader(heightHeaderMin, heightHeaderMax, DynamicHeaderManagerSettings(
        tabsStyle = DynamicHeaderManagerTabsStyle(
            namePaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.WHITE)
        )
    ))
    private val drawer = DrawerCommunityHeader(manager)

    private val request = api.communitiesApi.getCommunityProfile()

    init {
        manager.addDrawer(DrawerGradientBackground(manager))
        manager.addDrawer(drawer)
        manager.addDrawer(DrawerTitle(manager, getStr("community")))
        manager.addDrawer(DrawerScreenRound(manager))

        // A click inside drawer.rectButton is ignored when the data has no is_subscribe value.
        manager.addClickOnFullListener(drawer.rectButton) {
            dataCommunity?.apply {
                bool("is_subscribe")?.let { isSubscribed ->
                    val newValue = !isSubscribed
                    setBoolean(newValue, "is_subscribe")
                    drawer.setCommunityData(this)
                    // The coroutine keeps newValue, so a rejected request restores the value from
                    // before this click. For example, true is flipped to false and false is sent;
                    // if the reply is not OK, the flag goes back to true and the header is
                    // redrawn.
                    launch {
                        val response = api.communitiesApi.getCommunitySettingsPost().sendAsync(*Args(listOf(
                            ICommunitiesApi.DataSelectedCommunity(
                                communityId, newValue,
                            )
                        ))).await()
                        // roll back the optimistic toggle when the server rejects it
                        if (!response.isOk) {
                            setBoolean(!newValue, "is_subscribe")
                            drawer.setCommunityData(this@apply)
                        }
                    }
                }
            }
        }

        // Each result replaces dataCommunity and rebuilds the pages, because the stores tab
        // depends on the cached profile.
        setRequest(request, Args(communityId)) {
            dataCommunity = it
            drawer.setCommunityData(it)
            resetPages()
        }.setShowCacheUntilProgress(true).setTransparentProgress()
    }

    private val iconSubscribers = UIIconSubscribersByCommunity(context, communityId)

    /**
     * Orders the tabs as posts, stores and subscribers. The subscribers route must match the one
     * the left icon opens.
     */
    private fun resetPages() {
        val pages = ArrayList<DataDynamicHeaderPage>()
        pages.add(DataDynamicHeaderPage("/posts/$communityId", getStr("user_profile_posts").uppercase()))
        // With no cached profile or no store_list, the length falls back to 0, leaving only the
        // posts and subscribers tabs.
        if ((request.getCacheData(communityId)?.getLength(null, "store_list") ?: 0) > 0) {
            pages.add(DataDynamicHeaderPage("/shop/community/$communityId", getStr("stores").uppercase()))
        }
        pages.add(DataDynamicHeaderPage("/subscribers/community/$communityId", getStr("user_profile_subscribers").uppercase()))
        manager.setPages(pages)
    }

    override fun getScreenTopLayout() = TopLayout.Top

    override fun getInAppUrl() = "/community/$communityId"

    override fun getIcons() = arrayListOf(
        DataShellIcon(0) {
            manager.setPage("/subscribers/community/$communityId", true)
        }.apply {
            view = iconSubscribers
            placement = IconPlacement.Left
        },
        DataShellIcon("qr_page_share_icon_svg") {
            dataCommunity?.apply { CommunityShare.shareCommunity(context, this) }
        }.apply { setIconSize(Dimens.d24) },
    )

    /**
     * Rebuilds the tabs on every attach from whatever profile data is cached at that moment,
     * before any new response arrives.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        resetPages()
    }
}

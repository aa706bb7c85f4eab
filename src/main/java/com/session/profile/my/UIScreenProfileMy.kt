/*
 * Builds the current user's own profile screen around a collapsing dynamic header whose tabs
 * depend on the app type, feature tags and runnable URLs. The header manager is created first;
 * init then adds a gradient background, the profile drawer and a title drawer, plus tap areas on
 * the header. Attaching to the window gives the drawer the cached profile, builds the tabs from
 * cached data and sends the profile request. An OK event for that request rebuilds the tabs and
 * sharing text, and accepted friend requests resend it. Back presses and repeated taps on the same
 * tab return to the default page.
 */
package com.session.profile.my

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import com.session.core.AppType
import com.session.core.Urls
import com.session.core.api.RequestProfile
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.getStr
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.getApi
import com.session.core.AppConstKt.roundScreenConst
import com.session.core.runUrl
import com.session.core.ui.UIShell
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.IScreenSameTabClick
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.getOffset
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.CoreStarter
import com.session.core.utils.FormatHelper
import com.session.core.utils.RoleHelper
import com.session.core.utils.Tags
import com.session.core.utils.scrollheader.DataDynamicHeaderPage
import com.session.core.utils.scrollheader.DynamicHeaderManagerSettings
import com.session.core.utils.scrollheader.DynamicHeaderManagerTabsStyle
import com.session.core.utils.scrollheader.HeaderManagerReattachAlgorithm
import com.session.core.utils.scrollheader.drawer.DrawerGradientBackground
import com.session.core.utils.scrollheader.drawer.DrawerTitle
import com.session.core.utils.scrollheader.setupDynamicHeader
import com.garraria.Display
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string

class UIScreenProfileMy(context: Context) : BaseScreen(context), IScreenOnKeyBack, IScreenSameTabClick {

    /**
     * Read once at construction from the cached profile, then reused for every Send and
     * interpolated as is into the client posts URL.
     */
    private val userId = RequestProfile.getCacheData()?.id
    private val request: SimpleRequestDynamic = getApi().userApi.profile

    /**
     * Set by resetPages from the cached profile response; getIcons offers the share icon only
     * while this is non-null.
     */
    private var sharingText: String? = null

    /**
     * A field initializer, so the manager exists before init adds drawers and listeners; it
     * collapses between heightHeaderMin and heightHeaderMax from the companion object.
     */
    private val manager = setupDynamicHeader(
        heightHeaderMin,
        heightHeaderMax,
        DynamicHeaderManagerSettings(
            0.65f,
            true,
            HeaderManagerReattachAlgorithm.SetDefaultForTabMovement,
            DynamicHeaderManagerTabsStyle(
                namePaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.BLACK),
                selectionColor = -10404866,
                prefixColor = -6710887,
                nameSelectedColor = -10404866,
                tabPadding = Dimens.d12
            )
        )
    )

    /**
     * Shares the manager; its imageRight edge is the boundary between the two header tap areas set
     * up in init.
     */
    private val drawer = DrawerProfileMy(manager)

    init {
        setBackgroundColor(-656641)
        // Gradient extent is top padding plus panel height plus the rounding constant, multiplied
        // by the header's kScroll factor.
        manager.addDrawer(DrawerGradientBackground(manager) { header ->
            (Display.topPadding + UIShell.panelHeight + roundScreenConst) * header.kScroll
        })
        manager.addDrawer(drawer)
        manager.addDrawer(DrawerTitle(manager))

        // Left tap area runs from heightTop down to the expanded header bottom minus the tab
        // strip. It jumps to the company tab for non-client apps and to the info tab for clients.
        manager.addClickOnFullListener(
            Rect(0, heightTop, drawer.imageRight, heightHeaderMax - heightHeaderMinPlus)
        ) {
            val url = if (!AppType.current.isClient()) "/user/company" else "/user/info"
            // Before setPages has run there are no pages and the tap is ignored; if no tab matches
            // the URL, indexOfFirst gives -1 and that value goes to setPage unchanged.
            val pages = manager.pages ?: return@addClickOnFullListener
            manager.setPage(pages.indexOfFirst { it.url == url }, false)
        }
        // Only client apps get a second tap area, from the image edge to the display width, which
        // opens the status URL.
        if (AppType.current.isClient()) {
            manager.addClickOnFullListener(
                Rect(
                    drawer.imageRight, heightTop,
                    getDisplayWidth(), heightHeaderMax - heightHeaderMinPlus
                )
            ) {
                "/profile/status".runUrl()
            }
        }

        // Index 0 is the first tab added in resetPages, "/post" in both branches; isBlockBack and
        // onSameTabClicked return to it.
        manager.defaultPage = 0;
        manager.setOnPageChanged {
        }
        // With a help overlay, it is placed below the tab strip. One millisecond later, if the nav
        // shell still reports a help overlay, the header collapses to its minimum state. The
        // overlay is returned as received in every case.
        manager.setOnHelpOverlayCreate { header, overlay ->
            if (overlay != null) {
                overlay.topOffset = heightHeaderMinPlus
                postDelayed({
                    if (searchNavShell()?.hasHelpOverlay() == true) {
                        manager.scrollToMinState(true)
                    }
                }, 1L)
            }
            overlay
        }
    }

    /**
     * Tabs whose inAppUrl hides the share icon in getIcons.
     */
    private val excludeUrlsForShare = arrayOf("/post", "/communities", "/notifications", "/friends")

    override fun getIcons(): ArrayList<DataShellIcon>? {
        // Local copy gives the click lambda a value that cannot change after the null check.
        val sharingText = sharingText
        val iconRes = "ic_post_share_svg"
        // A null current page view yields a null URL, which the array does not contain, so the
        // icon still appears when sharing text exists.
        return if (!excludeUrlsForShare.contains(manager.currentPageView?.inAppUrl) && sharingText != null) {
            arrayListOf(
                DataShellIcon(iconRes) { CoreStarter.Share(context, null, sharingText) }.apply {
                    iconSize = Dimens.d24
                    svgColor = -1
                }
            )
        } else {
            null
        }
    }

    private fun resetPages() {
        val profile = RequestProfile.getCacheData()
        // Both values come from caches, so before the first response arrives, counters and sharing
        // text are absent.
        val data = request.getCacheData(profile?.id) as DataResultDynamic?
        // The sharing text, when not blank, is put in front of the sharing link
        sharingText = data?.string("sharing_link")?.let { sharingLink ->
            val text = data.string("sharing_text")
            // For example, text "Join me" with link L gives "Join me L"; blank or missing text
            // gives just L, and a missing link leaves sharingText null.
            if (!text.isNullOrBlank()) "$text $sharingLink" else sharingLink
        }

        val isNotClient = !AppType.current.isClient()
        val pages = arrayListOf<DataDynamicHeaderPage>()
        // May be null, in which case every newCounterStorageId below is null too.
        val counters =
            Helpers.get(ICountersHelper::class.java)
        // Non-client order: feed, optional communities, company posts when the profile has a
        // company id, optional calendar, clients, reports for cashiers when the store is shown,
        // company, then staff for admins.
        if (isNotClient) {
            pages.add(DataDynamicHeaderPage("/post", getStr("feed")))
            if (AppType.EVOTOR.isCurrent() || AppType.SESSIA.isCurrent()) {
                if (Tags.TAG_MLM_MENU.get() || Tags.TAG_SHOW_COMMUNITY_TAB.get()) {
                    pages.add(
                        DataDynamicHeaderPage("/communities", getStr("screen_communities_title"))
                    )
                }
            }
            profile?.company_id?.let { companyId ->
                pages.add(
                    DataDynamicHeaderPage(
                        "/posts/company/$companyId",
                        getStr("user_profile_posts_and_checks")
                    )
                )
            }
            if (Tags.TAG_SHOW_CALENDAR_TAB.get()) {
                pages.add(DataDynamicHeaderPage("/calendar", getStr("calendar")))
            }
            // Third argument is counts.clients from the response, formatted; it is null when the
            // value is missing.
            pages.add(
                DataDynamicHeaderPage(
                    "/clients",
                    getStr("clients"),
                    data?.getInteger(null, "counts", "clients")?.formatCounter()
                )
            )
            if (!Tags.TAG_HIDE_STORE.get() && RoleHelper.isCashierRole()) {
                pages.add(DataDynamicHeaderPage("/report", getStr("reports")))
            }
            pages.add(DataDynamicHeaderPage("/user/company", getStr("business_menu_company_icon_title")))
            if (RoleHelper.isAdminRole()) {
                pages.add(
                    DataDynamicHeaderPage(
                        "/staff",
                        getStr("business_menu_staff_icon_title"),
                        data?.getInteger(null, "counts", "staff_count")?.formatCounter(),
                        newCounterStorageId = counters?.getCounterStorageId("staff_request_count")
                    )
                )
            }
        } else {
            // Client order: feed, optional communities, own posts, optional reports, calendar,
            // friends, subscribes, subscribers, privilege, rating, notifications; counter tabs
            // take their storage id from the counters helper.
            pages.add(
                DataDynamicHeaderPage(
                    "/post", getStr(
                        "feed",
                    ),
                    newCounterStorageId = counters?.getCounterStorageId("feed_posts_count")
                )
            )
            if (AppType.EVOTOR.isCurrent() || AppType.SESSIA.isCurrent()) {
                if (Tags.TAG_MLM_MENU.get() || Tags.TAG_SHOW_COMMUNITY_TAB.get()) {
                    pages.add(
                        DataDynamicHeaderPage("/communities", getStr("screen_communities_title"))
                    )
                }
            }
            pages.add(
                DataDynamicHeaderPage(
                    "/posts/user/${userId}", getStr("user_profile_posts_and_checks"),
                    newCounterStorageId = counters?.getCounterStorageId("user_posts_count")
                )
            )
            if (Tags.TAG_MLM_MENU.get()) {
                pages.add(DataDynamicHeaderPage("/report", getStr("reports")))
            }
            // For clients the calendar shows either through its own tag or whenever the MLM menu
            // tag is on.
            if (Tags.TAG_SHOW_CALENDAR_TAB.get() || Tags.TAG_MLM_MENU.get()) {
                pages.add(
                    DataDynamicHeaderPage(
                        "/calendar", getStr("calendar"),
                        newCounterStorageId = counters?.getCounterStorageId("calendar_count")
                    )
                )
            }
            // Social tabs are added only for URL patterns the app can run, each prefixed with its
            // formatted count from the response.
            if (Urls.canRunPattern("/friends")) {
                pages.add(
                    DataDynamicHeaderPage(
                        "/friends", getStr("friends"),
                        newCounterStorageId = counters?.getCounterStorageId("friends_summary_count"),
                        prefixText = data?.getInteger(null, "counts", "friends")?.formatCounter()
                    )
                )
            }
            if (Urls.canRunPattern("/subscribes")) {
                pages.add(
                    DataDynamicHeaderPage(
                        "/subscribes", getStr("user_profile_subscribes"),
                        newCounterStorageId = counters?.getCounterStorageId("subscriptions_count"),
                        prefixText = data?.getInteger(null, "counts", "subscribes")?.formatCounter()
                    )
                )
            }
            if (Urls.canRunPattern("/subscribers")) {
                pages.add(
                    DataDynamicHeaderPage(
                        "/subscribers", getStr("user_profile_subscribers"),
                        newCounterStorageId = counters?.getCounterStorageId("subscribers_count"),
                        prefixText = data?.getInteger(null, "counts", "subscribers")?.formatCounter()
                    )
                )
            }

            if (Tags.TAG_MLM_MENU.get() && Tags.TAG_MLM_PRIVILEGE.get()) {
                pages.add(
                    DataDynamicHeaderPage(
                        "/mlm_privilege",
                        getStr("mlm_privilege")
                    )
                )
            }

            pages.add(
                DataDynamicHeaderPage(
                    "/rating/sessia", getStr("rating"),
                    newCounterStorageId = counters?.getCounterStorageId("rating_count")
                )
            )

            if (Urls.canRunPattern("/notifications")) {
                pages.add(
                    DataDynamicHeaderPage(
                        "/notifications", getStr("icon_menu_notifications"),
                        newCounterStorageId = counters?.getCounterStorageId("notifications_count")
                    )
                )
            }
        }
        // Info tab is always appended last, after either branch, and is the target of the client's
        // left header tap.
        pages.add(
            DataDynamicHeaderPage("/user/info", getStr("user_profile_info"))
        )
        // Replaces the whole tab list, so it runs again after every OK profile response.
        manager.setPages(pages)
    }

    private fun Int.formatCounter(): String = FormatHelper.formatCounter(this)

    override fun getTitle(): CharSequence {
        return ""
    }

    /**
     * Consumes back while a non-default tab is shown by animating to the default tab; on the
     * default tab it returns false so the back press proceeds.
     */
    override fun isBlockBack(): Boolean {
        return if (manager.currentPage != manager.defaultPage) {
            manager.setPage(manager.defaultPage, true)
            true
        } else {
            false
        }
    }

    /**
     * Order matters: the drawer gets the cached profile, tabs are built from the cache, and only
     * then is the request sent, whose OK event rebuilds the tabs in handle.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        drawer.onAttach(RequestProfile.getCacheData())
        resetPages()
        request.Send(userId)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with the drawer.onAttach call in onAttachedToWindow.
        drawer.onDetach()
    }

    override fun getInAppUrl(): String
        = "/profile/my"

    override fun onSameTabClicked() {
        manager.setPage(manager.defaultPage, true)
    }

    override fun getScreenTopLayout(): TopLayout {
        return TopLayout.Top
    }

    override fun handle(eventId: Int, data: Any?) {
        super.handle(eventId, data)
        // An OK profile response rebuilds tabs and sharing text from the refreshed cache.
        // Accepting one or all social requests resends the profile request, whose OK event then
        // rebuilds them.
        if (request.hasOKEvent(eventId)) {
            resetPages()
        } else if (getApi().socialApi.acceptRequest.hasOKEvent(eventId) || getApi().socialApi.acceptAllRequests.hasOKEvent(
                eventId
            )
        ) {
            request.Send(userId)
        }
    }

    /**
     * All heights start at heightTop, the panel offset. The collapsed height adds the default tab
     * strip and the expanded height adds d140. The header tap areas end at the expanded height
     * minus the tab strip.
     */
    companion object {
        @JvmField val heightTop = getOffset(TopLayout.Panel)
        @JvmField val heightHeaderMinPlus = DynamicHeaderManagerTabsStyle.defaultTabsHeight
        @JvmField val heightHeaderMaxPlus = Dimens.d140
        @JvmField val heightHeaderMin = heightTop + heightHeaderMinPlus
        @JvmField val heightHeaderMax = heightTop + heightHeaderMaxPlus
    }

}

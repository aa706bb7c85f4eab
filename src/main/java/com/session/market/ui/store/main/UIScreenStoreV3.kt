/*
 * Shows one store as a screen with a collapsing header. The header's tabs (catalog, gifts, basket,
 * moderation, orders) are rebuilt from store data loaded by a request. Init wires the header
 * manager and its drawers and registers the store request. When data arrives, the request merges
 * and stores it, rebuilds the pages, and refreshes the title and shell icons. Edit mode is
 * persisted per store and decides which tabs and header heights apply, so changing it rebuilds the
 * pages. While attached, a repeating task resyncs the basket in client mode, and back presses
 * first return to page 0 and then go to the showcase's own stack.
 */
package com.session.market.ui.store.main

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import com.session.core.AppType
import com.session.core.runUrl
import com.session.core.components.setRequest
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.getDisplayWidth
import com.session.core.extensions.getStr
import com.session.core.extensions.storage
import com.session.core.extensions.toast
import com.session.core.interfaces.ICountersHelper
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.IMarketPersonalHelper
import com.session.core.interfaces.IModerateReceiptHelper
import com.session.core.interfaces.IPostsHelper
import com.session.core.interfaces.getApi
import com.session.core.interfaces.getCounters
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.TopLayout
import com.session.core.ui.shell.nav.offset
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.CoreStarter
import com.session.core.utils.RoleHelper
import com.session.core.utils.scrollheader.DataDynamicHeaderPage
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManagerSettings
import com.session.core.utils.scrollheader.DynamicHeaderManagerTabsStyle
import com.session.core.utils.scrollheader.drawer.DrawerGradientBackground
import com.session.core.utils.scrollheader.drawer.DrawerScreenRound
import com.session.core.utils.scrollheader.drawer.DrawerTitle
import com.session.core.utils.scrollheader.setupDynamicHeader
import com.session.market.BasketHelper
import com.session.market.MarketHelper
import com.session.market.isCpaStore
import com.session.market.api.RequestMarketAddress
import com.session.market.api.RequestMarketBasketSync
import com.session.market.ui.store.main.basket.UIPageStoreBasket2
import com.session.market.ui.store.main.showcase.UIPageStoreShowcaseDynamic2
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.RepeatingService as RepeatingTask
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.bool
import com.garraria.updater.string
import java.util.ArrayList
import kotlin.math.min

@SuppressLint("ViewConstructor")
class UIScreenStoreV3(context: Context, val storeId: Int, defaultPage: Int) : BaseScreen(context), IStoreScreenHost,
    IScreenOnKeyBack, IMarketHelper.IScreenStore {
    override fun getTitle(): CharSequence = ""

    /**
     * Stays null until the first store response, so resetPages does nothing and getIcons returns
     * an empty list before then.
     */
    @JvmField
    var data: DataResultDynamic? = null

    private val basketHelper: BasketHelper = BasketHelper.instance(storeId)

    private val marketPersonalHelper by lazy { Helpers.get(IMarketPersonalHelper::class.java) }
    /**
     * The storage key includes storeId, so each store keeps its own last edit-mode choice.
     */
    private var cachedIsEditMode: Boolean by storage(isEditable, "UIPageStoreShowcaseDynamicEditMode_$storeId")
    /**
     * At construction data is still null, so isEditable is false and editMode starts from the
     * stored value.
     */
    private var editMode = if (isEditable) false else cachedIsEditMode

    private val helperModerate = Helpers.get(IModerateReceiptHelper::class.java)
    /**
     * Created by the first resetPages call that has data; later calls reuse it and only pass it
     * new data.
     */
    internal var showcaseScreen: UIPageStoreShowcaseDynamic2? = null
    private var basketScreen: UIPageStoreBasket2? = null
    internal val manager: DynamicHeaderManager
    private val drawer: StoreDrawer

    private val drawerTitle: DrawerTitle

    /**
     * Kept current by the manager's page-change callback and read by isBlockBack.
     */
    private var currentPage = defaultPage

    /**
     * Held as a single instance so that showBasket can find the same object in manager.pages by
     * indexOf.
     */
    private val pageBasket: DataDynamicHeaderPage

    init {
        // The header collapses between heightHeaderMin (tabs plus top panel) and heightHeaderMax
        // (140 plus top panel), which come from the companion.
        manager = setupDynamicHeader(
            heightHeaderMin,
            heightHeaderMax,
            DynamicHeaderManagerSettings(
                tabsStyle = DynamicHeaderManagerTabsStyle(
                    namePaint = Paints.GetPaint("OpenSans-SemiBold.ttf", 14, Color.WHITE)
                )
            )
        )
        drawer = StoreDrawer(this, manager)
        drawerTitle = DrawerTitle(manager, getStr("business_menu_shop_icon_title")).apply {
            // The category title is drawn only in client mode.
            isDraw = { !isEditMode }
        }
        manager.setDefaultPage(currentPage)
        manager.addDrawer(DrawerGradientBackground(manager))
        manager.addDrawer(drawer)
        manager.addDrawer(drawerTitle)
        manager.addDrawer(DrawerScreenRound(manager))
        manager.setOnPageChanged { currentPage = it }

        // The clickable band starts 10 below the top panel and ends 10 above the tabs of the fully
        // expanded header. It opens the store card only in client mode and only when an existing
        // showcase has nothing stacked; a null showcase gives null, which is not false, so nothing
        // opens.
        manager.addClickOnFullListener(Rect(0, heightTop + Dimens.d10, getDisplayWidth(), heightHeaderMax - heightHeaderMinPlus - Dimens.d10), { !isEditMode }) {
            if (showcaseScreen?.hasInStack() == false) "/shop/card/$storeId".runUrl()
        }
        setRequest(this, getApi().marketApi.getStore, Args(storeId)) { data ->
            MarketHelper.fixStoreByIdData(this.data, data)
            this.data = data
            this@UIScreenStoreV3.drawer.storeData = data
            resetPages()
            drawerTitle.setTitle(data.string("category", "name") ?: getStr("business_menu_shop_icon_title"))
            // Icons depend on the new data's subscribe flag and sharing link, so they are rebuilt
            // here.
            searchNavShell()?.setupIcons()
        }.apply {
            setTransparentProgress()
            setEveryAttachFirst(true)
            setShowCacheUntilProgress(true)
        }
        RequestMarketAddress.Send()
        pageBasket = DataDynamicHeaderPage("/basket/$storeId", getStr("basket").uppercase())
    }

    // Resyncs the basket in client mode when it is stale or has no sum yet.
    private val service = object : RepeatingTask() {
        override val timeout = 2000
        override fun process() {
            if (!isEditMode)
                // Sync runs when the basket is marked stale or has no sum yet.
                if (basketHelper.isNeedResync || basketHelper.getSum() == null) {
                    // Skipped while a sync is already pending, so ticks never stack duplicate
                    // requests.
                    if (!RequestMarketBasketSync.hasRequest()) RequestMarketBasketSync.Send(
                        *RequestMarketBasketSync.ArgsSync(storeId)
                    )
                }
        }
    }

    /**
     * Only the showcase and basket pages carry views; the other pages have only a route and a
     * label. Catalog is always first; gifts appears only in the business app. Basket appears only
     * in client mode for non-CPA stores, moderation only when editing is possible and the store
     * allows moderation, and orders only in client mode.
     */
    private fun resetPages() {
        val data = data ?: return
        val isCpaStore = isCpaStore(data)
        val showcaseScreen = showcaseScreen?.let {
            it.setMarketData(data)
            return@let it
        } ?: UIPageStoreShowcaseDynamic2(context, this@UIScreenStoreV3, data).let {
            this.showcaseScreen = it
            return@let it
        }
        val basketScreen = basketScreen?.let {
            it.setMarketData(data)
            return@let it
        } ?: UIPageStoreBasket2(context, this@UIScreenStoreV3, data).let {
            this.basketScreen = it
            return@let it
        }
        val pages = arrayListOf(
            DataDynamicHeaderPage("/showcase/$storeId", getStr("catalog").uppercase()).apply {
                view = showcaseScreen
            },
        )
        if (AppType.BUSINESS.isCurrent()) pages.add(DataDynamicHeaderPage("/market/$storeId/gifts", getStr("kiki").uppercase()))
        if (!isEditMode && isCpaStore.not()) pages.add(pageBasket.apply { view = basketScreen })
        // A missing can_moderate flag gives null and counts as false.
        val canModerate = data.bool("can_moderate") == true
        if (isEditable && helperModerate != null && Helpers.get(IPostsHelper::class.java) != null && canModerate) {
            pages.add(
                DataDynamicHeaderPage(
                    "/posts/moderate/$storeId", getStr("moderate_receipt_title").uppercase(),
                    newCounterStorageId = getCounters().getCounterStorageId(ICountersHelper.Companion.getModerateCount(storeId)),
                )
            )
        }
        if (!isEditMode) pages.add(
            DataDynamicHeaderPage(
                "/orders/$storeId",
                getStr("orders").uppercase()
            )
        )
        // In edit mode the header is fixed. With only the catalog tab, both heights are heightTop,
        // so no tab row is shown. With more tabs, both heights are heightHeaderMin. In client mode
        // it collapses between min and max.
        if (isEditMode) {
            val newHeight = if (pages.size > 1) heightHeaderMin else heightTop
            manager.setPages(newHeight, newHeight, pages)
        } else {
            manager.setPages(heightHeaderMin, heightHeaderMax, pages)
        }
    }

    /**
     * Builds at most two icons: a subscribe toggle and a share icon.
     */
    override fun getIcons(): ArrayList<DataShellIcon>
        {
            val iconsArray = ArrayList<DataShellIcon>()
            // The subscribe toggle is offered only to viewers who cannot edit the store.
            data?.takeIf { !isEditable }?.apply {
                // A missing is_subscribe value is read as not subscribed.
                val isSubs = getBoolean(false, "is_subscribe") ?: false
                iconsArray.add(
                    DataShellIcon(
                        if (isSubs) "ic_favorite_on_svg"
                        else "ic_favorite_off_svg"
                    ) {
                        // Posts the inverted flag. Only after the request succeeds is the local
                        // flag flipped and the icon set rebuilt, so the star follows the server.
                        showProgress(
                            getApi().marketApi.postMarketStoreSettings,
                            getApi().marketApi.getArgsForMarketStoreSettingsV2(storeId, !isSubs)
                        ) {
                            this@UIScreenStoreV3.data?.setBoolean(!isSubs, "is_subscribe")
                            this@UIScreenStoreV3.searchNavShell()?.setupIcons()
                        }
                    }.apply {
                        setSvgColor(Color.WHITE)
                        setIconSize(Dimens.d26)
                    })
            }
            // Inside apply, this is the non-blank sharing link, which is passed as the url.
            data?.string("sharing_link")?.takeIf { it.isNotBlank() }?.apply {
                iconsArray.add(
                    DataShellIcon(
                        "ic_post_share_svg"
                    ) {
                        CoreStarter.Share(
                            context,
                            null, sharingText(
                                data?.string("sharing_text"),
                                this
                            )
                        )
                    }.apply {
                        setSvgColor(Color.WHITE)
                        setIconSize(Dimens.d24)
                    })
            }
            return iconsArray
        }

    override fun getInAppUrl() = "/shop/$storeId"

    companion object {
        @JvmField
        val heightTop = TopLayout.Panel.offset
        @JvmField
        val heightHeaderMinPlus = DynamicHeaderManagerTabsStyle.defaultTabsHeight
        @JvmField
        val heightHeaderMaxPlus = Dimens.d140
        @JvmField
        val heightHeaderMin = heightHeaderMinPlus + heightTop
        @JvmField
        val heightHeaderMax = heightHeaderMaxPlus + heightTop

        @JvmField
        var widthReal = getDisplayWidth()
        /**
         * The used width is capped at d400 and otherwise keeps d20 of total margin. For example,
         * with d400 = 1200, d20 = 60 and a display 1080 wide, widthUsed is 1020 and padSide is 30.
         */
        @JvmField
        var widthUsed = min(Dimens.d400, getDisplayWidth() - Dimens.d20)
        @JvmField
        val padSide = (widthReal - widthUsed) / 2

        /**
         * A null or blank text gives the url alone. For example, "Visit" with url U gives "Visit
         * U".
         */
        internal fun sharingText(sharingTxt: String?, url: String) =
            if (sharingTxt == null ||
                sharingTxt.isNotBlank().not()
            ) url else "$sharingTxt $url"
    }

    override fun getScreenTopLayout() = TopLayout.Top

    /**
     * Redraws without changing the drawer's cache flag.
     */
    fun invalidateHeader() = manager.header.invalidate()

    /**
     * On any tab but the first, back moves to page 0 and is consumed. On page 0 it is consumed
     * only if the showcase has stacked content, which handleBack then handles.
     */
    override fun isBlockBack() = if (currentPage != 0) {
        manager.setPage(0, true)
        true
    } else showcaseScreen?.takeIf(UIPageStoreShowcaseDynamic2::hasInStack)
        ?.also(UIPageStoreShowcaseDynamic2::handleBack) != null

    /**
     * Backed by editMode, which only setEditMode changes after construction.
     */
    override val isEditMode: Boolean
        get() = editMode

    // Editing is offered only with the personal market helper present and the cashier role.
    override val isEditable: Boolean
        get() = data?.bool("editable") == true && marketPersonalHelper != null && RoleHelper.isCashierRole()

    override val isMinState
        get() = manager.isMinState()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // An immediate sync on every attach. The repeating task then continues from a delayed
        // start.
        RequestMarketBasketSync.Send(*RequestMarketBasketSync.ArgsSync(storeId))
        service.startDelayed()
        // Rebuilds the pages on each attach; this does nothing until data has loaded.
        resetPages()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stopping the task here means no basket syncs are sent while the screen is detached.
        service.stop()
    }

    override fun setEditMode(isEditMode: Boolean) {
        // Acts only on a real change, so repeated calls with the same value neither rebuild pages
        // nor toast.
        if (editMode != isEditMode) {
            editMode = isEditMode
            // Pages are rebuilt before the new value is persisted.
            resetPages()
            cachedIsEditMode = isEditMode
            searchNavShell()?.setupIcons()
            if (!isEditMode)
                // The toast is shown only when switching back to client mode.
                toast(getStr("market_business_toast_client_mode"))
        }
    }

    override fun showBasket(isShow: Boolean) {
        // In edit mode or for CPA stores the basket page is absent, so indexOf gives -1 and
        // nothing happens.
        manager.pages?.indexOf(pageBasket)?.takeIf { it >= 0 }?.also {
            manager.setPage(it, isShow)
        }
    }

    override fun invalidateHeader(hasCache: Boolean) {
        // The flag is set before the redraw so the store drawer paints with the new value.
        drawer.hasCache = hasCache
        manager.header.invalidate()
    }

}

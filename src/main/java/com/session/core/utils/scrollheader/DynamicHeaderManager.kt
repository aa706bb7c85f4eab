/*
 * Coordinates a collapsible header above paged screens, each opened by URL, cached, and swapped in
 * as the current page. For pages with a UISessionRequestRecycle list, two spacer items sit at the
 * list top. The scroll position of the first spacer yields kScroll, where 1 is fully expanded and
 * 0 is collapsed, and calcBottom turns it into the header's bottom edge. onScroll is the single
 * update path: it hashes kScroll and bottom and, on change, redraws the header, the tab bar, the
 * refresh indicator and the status bar colors. Stopped scrolls are snapped open or closed, and
 * header taps go to click listeners by rectangle and header state.
 */
package com.session.core.utils.scrollheader

import android.view.View

import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.ViewHelper
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.session.core.BaseApp
import com.session.core.Urls
import com.session.core.components.IComponentScreen
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.session.core.extensions.visible
import com.session.core.interfaces.ILeakCanaryHelper
import com.session.core.runUrl
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.UIShell
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.FakeNavShell
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.IScreenBrightness
import com.session.core.ui.shell.nav.IScreenHasChild
import com.session.core.ui.shell.nav.IScreenHelpOverlay
import com.session.core.ui.shell.nav.IScreenOnAddToStack
import com.session.core.ui.shell.nav.NavShellMovementType
import com.session.core.ui.shell.nav.getLastMovementType
import com.session.core.ui.shell.nav.getUIRecycleOpt
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.ui.swipe.DataSwipeResolutions
import com.session.core.ui.swipe.EnumSwipeResolution
import com.session.core.ui.swipe.SwipeController
import com.session.core.ui.swipe.setupSwipeable
import com.session.core.utils.InvokeHelper
import com.session.core.utils.Tests
import com.garraria.Dimens
import com.garraria.EventsUtils
import com.garraria.FormHashCalculator
import com.garraria.Logger
import com.garraria.ThreadHelper
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.max

/**
 * Finds the BaseScreen of the view's activity and returns its first component that is a
 * DynamicHeaderManager, or null.
 */
fun View.searchDynamicHeaderManager(): DynamicHeaderManager? =
    ViewHelper.SearchInActivity(context, BaseScreen::class.java)?.components?.firstOrNull { it is DynamicHeaderManager } as? DynamicHeaderManager

/**
 * width and height become heightMin and heightMax; the constructor adds the manager to this
 * screen's components.
 */
fun BaseScreen.setupDynamicHeader(width: Int, height: Int, settings: DynamicHeaderManagerSettings = DynamicHeaderManagerSettings()) = DynamicHeaderManager(this, width, height, settings)

class DynamicHeaderManager(
    val baseScreen: BaseScreen,
    private var heightMin: Int,
    private var heightMax: Int,
    val settings: DynamicHeaderManagerSettings,
) : IComponentScreen(), IScreenHasChild, IScreenCanComputeKScroll, IScreenHelpOverlay,
    IScreenBrightness, IScreenOnAddToStack {

    var onPageChanged: ((Int) -> Unit)? = null
    var onDraw: ((canvas: Canvas, const: DynamicHeaderManagerDrawConst) -> Unit)? = null
    var onHelpOverlayCreate: ((page: Int, helpOverlay: IScreenHelpOverlay.DataHelpOverlay?) -> IScreenHelpOverlay.DataHelpOverlay?)? =
        null

    // Page chosen when none is selected yet, and on tab movement under SetDefaultForTabMovement.
    var defaultPage: Int = 0

    // Call forms of the settings above
    @JvmName("setDefaultPageFun")
    fun setDefaultPage(page: Int) {
        defaultPage = page
    }

    @JvmName("setOnPageChangedFun")
    fun setOnPageChanged(callback: ((Int) -> Unit)?) {
        onPageChanged = callback
    }

    @JvmName("setOnHelpOverlayCreateFun")
    fun setOnHelpOverlayCreate(callback: ((page: Int, helpOverlay: IScreenHelpOverlay.DataHelpOverlay?) -> IScreenHelpOverlay.DataHelpOverlay?)?) {
        onHelpOverlayCreate = callback
    }
    var isAttached: Boolean = false
        private set

    // Painters added through addDrawer and addAfterDrawer, kept in insertion order; adding one
    // while attached redraws the header.
    internal val listOfDrawers = arrayListOf<DrawerDynamicHeaderManager>()
    internal val listOfAfterDrawers = arrayListOf<DrawerDynamicHeaderManager>()
    internal val drawConst = DynamicHeaderManagerDrawConst()
    val header = UIPanelDynamicHeader(baseScreen.context, this)
    // Click listeners are checked in insertion order, and only the first match runs.
    internal val listeners = arrayListOf<DataClickListener>()

    private var scrollBar: DynamicHeaderManagerScrollBar? = null
    internal var pages: List<DataDynamicHeaderPage>? = null
    // Collapsible part of the header: heightMin 100 and heightMax 300 give 200. A value of 0 keeps
    // the header fixed at heightMin.
    private var heightScroll: Int = this.heightMax - this.heightMin
    // Hash of the last kScroll and bottom that onScroll handled; null forces the next onScroll to
    // update everything.
    private var lastHash: Int? = null
    // URL of the screen last shown; setPageInternal compares its index with the new page to choose
    // the slide direction.
    private var lastLoadedUrl: String? = null
    // -1 while no page is shown.
    var currentPage: Int = -1
        private set
    var currentPageView: BaseScreen? = null
    // The 'page' value of the opened in-app URL, kept until initPage finds a page with that URL.
    private var pageFromInAppUrl: String? = Urls.runnedMap?.get("page")
    // Last result of computeKScroll, from 1 when the header is fully expanded down to 0 when it is
    // collapsed.
    var lastComputedKScroll: Float = 1f
        private set

    init {
        baseScreen.addComponent(this)
        // Called with a direction step. The target index wraps, so stepping past the last page
        // gives 0 and stepping before the first gives the last. The page is switched in the
        // callback passed to SwipeController.animateOneView for the current view.
        baseScreen.setupSwipeable({
            val pages = pages ?: return@setupSwipeable false
            var newIndex = currentPage + it
            if (newIndex == pages.size) {
                newIndex = 0
            } else if (newIndex == -1) {
                newIndex = pages.size - 1
            }
            SwipeController.animateOneView(currentPageView, it) {
                setPage(newIndex, true)
            }
            return@setupSwipeable true
        }) { ax, ay ->
            val pages = pages ?: return@setupSwipeable DataSwipeResolutions.no

            if (pages.size > 1) {
                val page = pages.getOrNull(currentPage)
                if (page?.swipeable != true)
                    return@setupSwipeable DataSwipeResolutions.no

                return@setupSwipeable DataSwipeResolutions(
                    if (currentPage == 0) EnumSwipeResolution.No else EnumSwipeResolution.Yes,
                    null,
                    if (currentPage == pages.size - 1) EnumSwipeResolution.No else EnumSwipeResolution.Yes,
                    null
                )
            }
            DataSwipeResolutions.no
        }
    }

    // Runs whenever the current list gets a new adapter list. It strips the no-data marker, puts
    // the two header spacers in front and adds the bottom space at the end. The last
    // DataItemNoDataFix found supplies the message and is the one removed.
    private fun appendHeaderItems(recycle: UISessionRequestRecycle, list: MutableList<Any>) {
        var text = getStr("no_data")
        var dataNoData: DataItemNoDataFix? = null
        var textButton: String? = null
        var callback: ((ctx: Context) -> Unit)? = null
        var noData = false
        for (item in list) {
            if (item is DataItemNoDataFix) {
                noData = true
                dataNoData = item
                text = item.text.toString()
                textButton = item.textButton
                callback = item.callback
            }
        }
        if (dataNoData != null) {
            list.remove(dataNoData)
        }
        // Two leading spacers: the collapsible part of the header and its fixed part
        if (heightScroll == 0) {
            // A fixed header still gets two spacers, so positions 0 and 1 exist; 1 + (heightMin -
            // 1) keeps the total at heightMin.
            list.add(0, DataItemScrollableHeaderSpace(1, heightMin - 1))
            list.add(0, DataItemScrollableHeaderSpace(0, 1))
        } else {
            list.add(0, DataItemScrollableHeaderSpace(1, heightMin))
            // This spacer is added second at index 0, so the collapsible spacer ends at position 0
            // and the heightMin spacer at position 1, which is what computeKScroll and the scroll
            // calls use. With heightMin 100 and heightMax 300, the spacers are 200 and 100.
            list.add(0, DataItemScrollableHeaderSpace(0, heightScroll))
        }
        // Equals heightMin, since heightScroll is heightMax - heightMin.
        val flexBlockHeight = heightMax - heightScroll
        if (noData)
            recycle.setNextUpdateOnlyChangeAll()
        list.add(DataItemScrollableBottomSpace(
            offset = flexBlockHeight,
            isEmpty = noData,
            noDataText = text,
            textButton = textButton,
            callback = callback
        ))
    }

    private fun cleanScrollCache() {
        lastHash = null
    }

    internal fun getBestPositionForHeader(): Int {
        // Position 1 scrolls the collapsible spacer out of view (collapsed), and position 0 shows
        // it (expanded). A kScroll of 0.5 or less picks the collapsed state.
        val positionHeader = if (computeKScroll() <= 0.5f) 1 else 0
        return positionHeader
    }

    // Rules are applied in order, each overriding the one before. Start from the current page;
    // take defaultPage on tab movement under SetDefaultForTabMovement; take a page whose URL
    // matches the in-app 'page' value; finally take defaultPage if still none.
    private fun initPage() {
        val pageFromUrl = pageFromInAppUrl ?: Urls.runnedMap?.get("page")

        var page = currentPage
        if (settings.reattachAlgorithm == HeaderManagerReattachAlgorithm.SetDefaultForTabMovement) {
            if (getLastMovementType(baseScreen) == NavShellMovementType.Tab) {
                val pages = pages
                if (pages?.isNotEmpty() == true) {
                    page = defaultPage
                }
            }
        }

        if (pageFromUrl != null) {
            val pageTmp = pages?.indexOfFirst {
                it.url == pageFromUrl
            } ?: -1
            if (pageTmp != -1) {
                // Consumed once matched, so later calls read Urls.runnedMap again instead.
                pageFromInAppUrl = null
                page = pageTmp
            }
        }

        if (page == -1) {
            val pages = pages
            if (pages?.isNotEmpty() == true) {
                page = defaultPage
            }
        }

        setPage(page, false)
    }

    private fun invalidateHeader() {
        onScroll()
        header.invalidate()
    }

    internal fun onScroll() {
        // An unmeasured page view gives no usable scroll state, so the call is retried later
        // through header.post.
        if (currentPageView?.measuredWidth == 0) {
            header.post {
                onScroll()
            }
            return
        }
        val lastComputedKScroll = computeKScroll()
        val bottom = calcBottom()

        // Hashing both values skips all work when neither has changed since the last call.
        val hash = FormHashCalculator.Get(lastComputedKScroll, bottom)
        val needToInvalidate = lastHash == null || lastHash != hash
        if (needToInvalidate) {
            lastHash = hash
            header.invalidate()
            onScrollForViews(bottom)
            scrollBar?.onLayoutBar(lastComputedKScroll, bottom)

            // With a threshold set, the status bar is dark while kScroll is above it. A change
            // refreshes the nav shell, so getTitle and the top bar colors are read again.
            val darkThreshold = settings.changeStatusBarToBlackThreshold
            if (darkThreshold != null) {
                val isDarkStatusBar = lastComputedKScroll > darkThreshold
                if (this.isDarkStatusBar != isDarkStatusBar) {
                    this.isDarkStatusBar = isDarkStatusBar
                    val shell = searchNavShell(baseScreen)
                    if (shell != null) {
                        shell.setupAppearance()
                        shell.setupIconsAndTitle()
                    }
                }
            }
        }
    }

    // Moves the refresh indicator of the current list to whichever of heightMin and heightMax is
    // nearer to bottom. It then passes bottom to the page and to its floating view when they
    // implement IScreenDynamicHeader.
    private fun onScrollForViews(bottom: Int) {
        currentPageView?.let { view ->
            val recycle = getUIRecycleOpt(view)
            if (recycle != null) {
                // The list's own start offset is saved in a view tag on first use, so repeated
                // calls add to the original value and not to an already shifted one.
                val startOffset =
                    (recycle.getTag(tagProgressViewOffsetStart) as? Int) ?: recycle.progressViewStartOffset.also {
                        recycle.setTag(tagProgressViewOffsetStart, it)
                    }
                recycle.progressViewOffset =
                    (if (abs(heightMax - bottom) > abs(heightMin - bottom)) heightMin else heightMax) + (startOffset - Dimens.d5)
            }
        }
        (currentPageView as? IScreenDynamicHeader)?.onHeaderScroll(bottom)
        (currentPageView?.getTag(ManagerFloating.tagFloating) as? IScreenDynamicHeader)?.onHeaderScroll(bottom)
    }

    // screenIsChanged is true for a screen this manager has not yet set up; such a screen and its
    // floating view get onInitHeader, and its list is configured. Screens with a list keep the
    // header state across the switch, and other screens are placed below heightMin.
    private fun setPageInternal(
        screenUrl: String,
        screen: BaseScreen,
        screenIsChanged: Boolean,
        page: Int,
        isAnimated: Boolean
    ) {
        val oldPageIndex = pages?.indexOfFirst {
            it.url == lastLoadedUrl
        } ?: -1
        val newPageIndex = page

        // The sign gives the slide direction: going from page 0 to page 2 gives delta 2. With no
        // URL loaded before, the old index is -1.
        val delta = newPageIndex - oldPageIndex
        val recycle = getUIRecycleOpt(screen)
        lastLoadedUrl = screenUrl

        if (screenIsChanged) {
            (screen as? IScreenDynamicHeader)?.onInitHeader(this, pages!![page])
            (screen.getTag(ManagerFloating.tagFloating) as? IScreenDynamicHeader)?.onInitHeader(
                this,
                pages!![page]
            )
        }

        var needInvalidate: Boolean
        if (recycle != null) {
            if (screenIsChanged) setupListView(this, recycle)
            recycle.stopScroll()
            // Ongoing scrolls are stopped on both lists, so no fling keeps changing kScroll during
            // the switch.
            screen.requestDisallowInterceptTouchEvent(true)

            // Taken from the old page's scroll state before that page is removed, so the new list
            // opens with the header in the same state.
            val positionHeader = getBestPositionForHeader()

            currentPageView?.let {
                it.clearAnimation()
                val recycleOld = getUIRecycleOpt(it)
                recycleOld?.stopScroll()
                it.requestDisallowInterceptTouchEvent(true)

                // The same screen stays attached; only a different one is removed.
                if (it != screen) {
                    this.baseScreen.removeView(it)
                }
            }

            cleanScrollCache()
            currentPage = page

            needInvalidate = currentPageView != screen

            if (needInvalidate) {
                this.baseScreen.addView(screen, 0, LPR.create().get())
            }
            currentPageView = screen

            // Reapplied after the pending layout. The collapsed position is forced only when the
            // header is partly open or the list is at its top, so a list already scrolled into its
            // content keeps its place. It ends with onScroll to sync the header.
            val scrollRoot = Runnable {
                recycle.isTouched = false

                if (positionHeader != 0) {
                    if ((lastComputedKScroll > 0 && lastComputedKScroll < 1) || recycle.firstVisibleIndex == 0) {
                        recycle.scrollToPositionWithOffset(positionHeader, 0, false)
                    }
                } else {
                    recycle.scrollToPositionWithOffset(positionHeader, 0, false)
                }
                onScroll()
            }
            // A new screen always starts at the header position. A reused one does so only when
            // the header is partly open, expanded, or its list is at the top.
            if (screenIsChanged) {
                recycle.scrollToPositionWithOffset(positionHeader, 0, false)
            } else if ((lastComputedKScroll > 0 && lastComputedKScroll < 1) ||
                positionHeader == 0 ||
                recycle.firstVisibleIndex == 0
            ) {
                recycle.scrollToPositionWithOffset(positionHeader, 0, false)
            }
            this.baseScreen.post(scrollRoot)

            // A partly open header is set straight to the chosen state: 1 for position 0 and 0 for
            // position 1. The redraw below then does not show the old value.
            if (lastComputedKScroll > 0 && lastComputedKScroll < 1) {
                lastComputedKScroll = 1 - positionHeader.toFloat()
            }
            header.invalidate()
            if (!screenIsChanged) {
                onScrollForViews(calcBottom())
            }
        } else {
            // Screens without such a list do not scroll with the header; computeKScroll gives 0
            // for them, so they sit below the collapsed header.
            currentPageView?.let {
                it.clearAnimation()
                this.baseScreen.removeView(it)
            }
            currentPage = page
            currentPageView = screen

            this.baseScreen.addView(
                screen, 0, LPR.create()
                    .marginTop(heightMin)
                    .get()
            )
            invalidateHeader()
            needInvalidate = true
        }

        scrollBar?.scrollTo(currentPage, isAnimated)
        // Only a newly added screen notifies the shell and onPageChanged and is animated. A
        // nonzero delta slides it in; otherwise it is just shown.
        if (needInvalidate) {
            searchNavShell(baseScreen)?.onNavigateToView()
            onPageChanged?.invoke(page)

            if (isAnimated && delta != 0) {
                SwipeController.animate(screen, delta)
            } else {
                screen.clearAnimation()
                screen.visible()
            }
        }
    }

    fun addAfterDrawer(drawer: DrawerDynamicHeaderManager) {
        listOfAfterDrawers.add(drawer)
        if (isAttached)
            header.invalidate()
    }

    fun addClickOnFullListener(
        rect: Rect,
        listener: (event: DataClickEvent) -> Unit
    ) {
        listeners.add(DataClickListener(rect, true, null, listener))
    }

    fun addClickOnShortListener(
        rect: Rect,
        listener: (event: DataClickEvent) -> Unit
    ) {
        listeners.add(DataClickListener(rect, false, null, listener))
    }

    fun addDrawer(drawer: DrawerDynamicHeaderManager) {
        listOfDrawers.add(drawer)
        if (isAttached)
            header.invalidate()
    }

    // heightMin plus the open share of heightScroll, and fully open while no page is set. Example:
    // min 100, scroll 200 and kScroll 0.6 give 100 + 120 = 220.
    fun calcBottom(): Int {
        val bottom =
            heightMin + if (currentPage == -1) heightScroll else (lastComputedKScroll * heightScroll).toInt()
        return bottom
    }

    // Derived from the top of list position 0, the collapsible spacer: 1 - (-top / heightScroll),
    // floored at 0, so top -80 with heightScroll 200 gives 0.6. A later first position gives 0, as
    // do a fixed header or a page without a list. A list with no visible item gives 1.
    override fun computeKScroll(): Float {
        val lastComputedKScroll = if (heightScroll == 0 || currentPageView != null && getUIRecycleOpt(
                currentPageView!!
            ) == null
        ) 0f else {
            val recycle = currentPageView?.let { getUIRecycleOpt(it) }
            var firstVisibleItemPosition = recycle?.firstVisibleIndex
            if (recycle == null || firstVisibleItemPosition == null || firstVisibleItemPosition == -1) 1f
            else {
                if (firstVisibleItemPosition == 0) {
                    max(
                        0f,
                        1f - (-(recycle.linearLayoutManager?.findViewByPosition(
                            firstVisibleItemPosition
                        )?.top ?: 0)) / heightScroll.toFloat()
                    )
                } else 0f
            }
        }
        this.lastComputedKScroll = lastComputedKScroll
        return lastComputedKScroll
    }

    // Copies the current scroll and page state into drawConst for the painters, and derives the
    // curved values from kScroll.
    internal fun fillDrawConst() {
        drawConst.header = header
        drawConst.pages = pages
        drawConst.currentPage = currentPage
        drawConst.width = header.measuredWidth
        drawConst.kScroll = lastComputedKScroll
        drawConst.kAccScroll = drawConst.interpolatorAccelerate.getInterpolation(drawConst.kScroll)
        // With AccelerateInterpolator(1f), kAccScroll is kScroll squared. So kScroll 0.6 gives
        // 0.36, and alphaText is 300 * 0.36 - 45 = 63. The value runs from -45 at 0 to 255 at 1.
        drawConst.alphaText = (300 * drawConst.kAccScroll - 45).toInt()
        drawConst.k1minusScroll = 1 - drawConst.kScroll
        drawConst.k1minusAccScroll = drawConst.interpolatorAccelerate.getInterpolation(
            drawConst.k1minusScroll
        )
        drawConst.bottom = calcBottom()
        scrollBar?.fillDrawConst()
    }

    fun isFixedHeight(): Boolean {
        return heightScroll == 0
    }

    fun isMinState(): Boolean {
        return computeKScroll() == 0f
    }

    // Screens created from page URLs, keyed by URL and reused by getPageScreen.
    private val mapCache = HashMap<String, BaseScreen>()

    val cachedScreens: List<Map.Entry<String, BaseScreen>>
        get() = mapCache.entries.toList()

    fun getPages(): List<DataDynamicHeaderPage>? {
        return pages
    }

    // Looks in mapCache first, then in the pages' own view fields. Only then does it open the URL
    // through a FakeNavShell to capture the screen that gets built. The result is the screen the
    // callback received before runUrl returned, else null.
    fun getPageScreen(url: String): BaseScreen? {
        val cache = mapCache[url]
        if (cache != null) return cache

        val ups = pages?.firstNotNullOfOrNull {
            if (it.url == url) it.view else null
        }
        if (ups != null) return ups

        var view: BaseScreen? = null
        runUrl(url, FakeNavShell {
            view = (it as? BaseScreen) ?: return@FakeNavShell

            // Under this test switch, every other cached screen goes to the leak watcher and the
            // cache is emptied before the new screen is stored.
            if (Tests.CleanAllCacheEveryTransition) {

                mapCache.forEach {
                    if (it.value != view) {
                        val leakHelper = Helpers.get(ILeakCanaryHelper::class.java) ?: return@forEach
                        leakHelper.watch(
                            it.value,
                            "Page was detached"
                        )
                    }
                }
                mapCache.clear()
            }

            mapCache[url] = view!!
        })
        return view
    }

    // The page's overlay, optionally replaced by onHelpOverlayCreate; a null from the callback
    // keeps the page's overlay.
    override val helpOverlay: IScreenHelpOverlay.DataHelpOverlay? get() {
        var helpOverlay = currentPageView?.helpOverlay
        onHelpOverlayCreate?.let {
            helpOverlay = it(currentPage, helpOverlay) ?: helpOverlay
        }
        return helpOverlay
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return currentPageView?.getIcons()
    }

    override fun getScreenBrightness(): Float? {
        return (currentPageView as? IScreenBrightness)?.getScreenBrightness()
    }

    // With hasOnAddToStackCleaning true, every cached screen except the current one is dropped.
    override fun onAddToStack() {
        if (hasOnAddToStackCleaning)
            mapCache.entries.removeAll {
                it.value != currentPageView
            }
    }

    override fun getScreenChild(): BaseScreen? {
        return currentPageView
    }

    // Starts true; onScroll keeps it in step with changeStatusBarToBlackThreshold.
    private var isDarkStatusBar = true

    private val tagProgressViewOffsetStart: Int = EventsUtils.Id("tagProgressViewOffsetStart")

    override fun getTitle(): CharSequence? {
        // The title is empty when emptyTitle is set, or while a threshold is set and the status
        // bar is not dark.
        if (settings.emptyTitle) return ""
        if (settings.changeStatusBarToBlackThreshold != null) {
            if (!isDarkStatusBar) return ""
        }
        return currentPageView?.title ?: baseScreen.title
    }

    override fun getTopBarColor(): Int? {
        // Null leaves the shell's own colors. Otherwise the bar is black with a white foreground
        // while dark, and the reverse when not.
        return if (settings.changeStatusBarToBlackThreshold == null) null else if (isDarkStatusBar) Color.BLACK else Color.WHITE
    }

    override fun getTopBarForegroundColor(): Int? {
        return if (settings.changeStatusBarToBlackThreshold == null) null else if (isDarkStatusBar) Color.WHITE else Color.BLACK
    }

    override fun hasSupportButton(): Boolean? {
        // Shown only when both baseScreen and the current page ask for it.
        return if (baseScreen.hasSupportButton()) currentPageView?.hasSupportButton() == true else false
    }

    // The scroll hash is cleared first, so the onScroll after initPage redraws everything even
    // when the values are unchanged.
    override fun onAttachScreen(screen: IScreen) {
        super.onAttachScreen(screen)
        isAttached = true
        cleanScrollCache()
        initPage()
        onScroll()
        scrollBar?.calculatePanelWidth()
        UISessionRequestRecycle.Bind(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDetachScreen() {
        super.onDetachScreen()
        isAttached = false
        UISessionRequestRecycle.Unbind(this)
    }

    override fun onKeyboardChanged() {
        currentPageView?.onKeyboardChanged()

        // Brings the focused field of the current list into view below the expanded header; focus
        // outside this list is ignored. The field's top is summed over its parents up to the list
        // item, less Dimens.d16. That item is scrolled to heightMax - paddingTop, which puts the
        // field Dimens.d16 below heightMax.
        if (isKeyboardOpen()) {
            val recycle = currentPageView?.let { getUIRecycleOpt(it) } ?: return
            val focusedView = BaseApp.currentActivity?.currentFocus ?: return
            val recycleFocused =
                ViewHelper.SearchParent(UISessionRequestRecycle::class.java, focusedView)
            if (recycleFocused != recycle) return
            var topView = (focusedView.parent as? View) ?: return
            var paddingTop = focusedView.top
            while (topView.parent !is RecyclerView) {
                paddingTop += topView.top
                topView = topView.parent as? View ?: return
            }
            val position = recycle.getPosition(topView)
            paddingTop -= Dimens.d16
            recycle.scrollToPositionWithOffset(position, heightMax - paddingTop, false)
            // Repeated through header.post, after the pending layout.
            header.post {
                recycle.scrollToPositionWithOffset(position, heightMax - paddingTop, false)
            }
        }
    }

    // Both blocks passed to ThreadHelper.execute request every page's screen, which fills mapCache
    // ahead of use.
    fun preloadScreens() {
        ThreadHelper.execute({
            pages?.forEach {
                getPageScreen(it.url)
            }
        }, {
            pages?.forEach {
                getPageScreen(it.url)
            }
        })
    }

    fun scrollToMaxState(isSmooth: Boolean) {
        currentPageView?.let { view ->
            val recycle = getUIRecycleOpt(view)
            // Position 0 at offset 0 shows the whole collapsible spacer, so the header is fully
            // expanded; scrollToMinState uses position 1 to collapse it.
            recycle?.scrollToPositionWithOffset(0, 0, isSmooth)
        }
    }

    fun scrollToMinState(isSmooth: Boolean) {
        currentPageView?.let { view ->
            val recycle = getUIRecycleOpt(view)
            recycle?.scrollToPositionWithOffset(1, 0, isSmooth)
        }
    }

    // URLs that match no page are ignored.
    fun setPage(url: String, isAnimated: Boolean) {
        val pages = pages
        val index = pages?.indexOfFirst { it.url == url } ?: -1
        if (index >= 0) setPage(index, isAnimated)
    }

    // Changed heights rebuild the spacers: the scroll hash is cleared and, if the same page stays,
    // its adapter is reloaded so appendHeaderItems runs with the new sizes. onScroll is posted to
    // pick up the result.
    fun setPages(heightMin: Int, heightMax: Int, pages: List<DataDynamicHeaderPage>) {
        val shouldResetCache = heightMin != this.heightMin || heightMax != this.heightMax
        this.heightMin = heightMin
        this.heightMax = heightMax
        heightScroll = heightMax - heightMin

        val view = currentPageView
        setPages(pages)

        if (shouldResetCache) cleanScrollCache()

        if (shouldResetCache && view == currentPageView) {
            currentPageView?.let {
                getUIRecycleOpt(it)?.reloadAdapter()
            }
            header.invalidate()
        }
        header.post {
            onScroll()
        }
    }

    // Replaces any previous bar; settings.tabsStyle must be set, or the !! throws.
    internal fun setScrollableTabsBar(
        topContainerHeight: Int,
        lineHeight: Int,
        scrollType: ScrollType,
        id: Int = 0
    ): DynamicHeaderManagerScrollBar {
        scrollBar =
            DynamicHeaderManagerScrollBar(
                this,
                settings.tabsStyle!!,
                topContainerHeight,
                lineHeight,
                scrollType,
                id
            )
        return scrollBar!!
    }

    override fun handle(id: Int, value: Any?) {
        super.handle(id, value)
        // A tap on the top bar expands the header. An event id equal to a page's counter storage
        // id re-measures the tab panel, since the counter is part of the tab width.
        if (UIShell.eventClickTopBar == id) {
            scrollToMaxState(true)
        } else {

            val page = pages?.firstOrNull {
                it.newCounterStorageId == id
            }
            if (page != null) {
                scrollBar?.calculatePanelWidth()
            }
        }
    }

    fun addClickOnFullListener(
        rect: Rect,
        trigger: () -> Boolean,
        listener: (event: DataClickEvent) -> Unit
    ) {
        listeners.add(DataClickListener(rect, true, trigger, listener))
    }

    fun addClickOnShortListener(
        rect: Rect,
        trigger: () -> Boolean,
        listener: (event: DataClickEvent) -> Unit
    ) {
        listeners.add(DataClickListener(rect, false, trigger, listener))
    }

    fun addClickOnFullListener(
        rect: RectF,
        listener: (event: DataClickEvent) -> Unit
    ) {
        listeners.add(DataClickListener(rect, true, null, listener))
    }

    fun addClickOnShortListener(
        rect: RectF,
        listener: (event: DataClickEvent) -> Unit
    ) {
        listeners.add(DataClickListener(rect, false, null, listener))
    }

    fun addClickOnFullListener(
        rect: RectF,
        trigger: () -> Boolean,
        listener: (event: DataClickEvent) -> Unit
    ) {
        listeners.add(DataClickListener(rect, true, trigger, listener))
    }

    fun addClickOnShortListener(
        rect: RectF,
        trigger: () -> Boolean,
        listener: (event: DataClickEvent) -> Unit
    ) {
        listeners.add(DataClickListener(rect, false, trigger, listener))
    }

    // Sets currentPage first, even when that index has no page. A resolved screen goes through
    // setPageInternal; without one, the current view is removed. Returns the new screen, or else
    // the removed view.
    fun setPage(page: Int, isAnimated: Boolean): BaseScreen? {
        currentPage = page
        val screenUrl = pages?.getOrNull(page)?.url
        val screen = if (screenUrl != null) {
            getPageScreen(screenUrl)
        } else null
        var oldScreen: BaseScreen? = null
        if (screenUrl != null && screen != null) {
            // The tag tells whether the screen still needs its header to be initialized
            val screenIsChanged = screen.getTag(-374821980) as? Boolean ?: true
            setPageInternal(screenUrl, screen, screenIsChanged, page, isAnimated)
            // Marks the screen as set up, so later visits skip onInitHeader and list setup.
            screen.setTag(-374821980, false)
        }
        if (screen == null) {
            currentPageView?.let {
                baseScreen.removeView(it)
                currentPageView = null
                oldScreen = it
            }
        } else {
            oldScreen = screen
        }
        return oldScreen
    }

    // When the list changes, the same URL stays on screen. Its new index is used, else
    // currentPage, then defaultPage, then 0. Example: old [a, b, c] showing b and new [b, c] give
    // page 0. Null pages remove the current view, and with no earlier pages initPage chooses one.
    fun setPages(pages: List<DataDynamicHeaderPage>?) {
        val oldPages = this.pages
        this.pages = pages

        pages?.let {
            InvokeHelper.Run(baseScreen, InvokeHelper.OnPagesSet, null, it)
        }

        scrollBar?.calculatePanelWidth()

        val diffPageUrl = oldPages?.getOrNull(currentPage)?.url

        if (oldPages == null) {
            initPage()
        } else {
            if (diffPageUrl != null) {
                if (pages != null) {
                    if (diffPageUrl != pages.getOrNull(currentPage)?.url) {
                        val pageTmp = pages.indexOfFirst {
                            it.url == diffPageUrl
                        }
                        var newPage = if (pageTmp == -1) currentPage else pageTmp
                        if (newPage < 0 || newPage >= pages.size) newPage = defaultPage
                        setPage(
                            if (newPage < 0 || newPage >= pages.size) 0 else newPage,
                            false
                        )
                    }
                } else {
                    setPage(-1, false)
                }
            }
        }
    }

    // pointInRect is relative to the rectangle: a tap at (130, 40) on a rect starting at (100, 20)
    // gives (30, 20).
    class DataClickEvent(val data: DataClickListener, val pointInRect: Point)

    // rect must be a Rect or a RectF; anything else never matches and reports left and top as 0.
    // isOpen selects the header state the listener reacts to, and a trigger that returns false
    // disables it.
    class DataClickListener(
        val rect: Any,
        val isOpen: Boolean,
        val trigger: (() -> Boolean)?,
        val callback: (event: DataClickEvent) -> Unit
    ) {
        fun contains(x: Int, y: Int): Boolean {
            if (rect is Rect) {
                val flag = rect.contains(x, y)
                if (flag) return flag
            }
            if (rect is RectF) {
                val flag = rect.contains(x.toFloat(), y.toFloat())
                if (flag) return flag
            }
            return false
        }

        val left: Int
            get() {
                return if (rect is Rect) rect.left else if (rect is RectF) rect.left.toInt() else 0
            }
        val top: Int
            get() {
                return if (rect is Rect) rect.top else if (rect is RectF) rect.top.toInt() else 0
            }
    }

    companion object {
        @SuppressLint("ClickableViewAccessibility")
        private fun setupListView(
            manager: DynamicHeaderManager,
            recycle: UISessionRequestRecycle
        ) {
            // Matches the two spacers that appendHeaderItems puts at the start of the list.
            recycle.firstPositionInAdapter = 2
            // Held weakly, so the list's callbacks do not keep the manager alive; once it is gone,
            // each callback logs and does nothing.
            val managerRef = WeakReference(manager)
            recycle.asyncAdapter = true
            // Shared by the callbacks below for this list: whether a finger is down, the last
            // scroll direction and the last dy.
            var scrollStarted = false
            var isDown = true
            var offsetPrevious = 0
            recycle.recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // When scrolling settles without a touch, such as after a fling, the header is
                    // snapped open or closed. tryScroll gets 150 as durationDown and 90 as
                    // duration.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!recycle.isTouched && scrollStarted.not()) {
                            tryScroll(managerRef, recycle, isDown, offsetPrevious, 150.0f, 90f)
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    isDown = dy > 0
                    offsetPrevious = dy
                    val manager = managerRef.get() ?: logMissingManager("addOnScrollListener")
                    manager?.onScroll()
                }
            })


            recycle.onInterceptTouchClick = { x, y ->
                val manager = managerRef.get() ?: logMissingManager("onInterceptTouchClick")
                if (manager != null) {
                    val xInt = x.toInt()
                    val yInt = y.toInt()
                    // True while the header is mostly open. Only listeners whose isOpen matches
                    // that state, and whose trigger is absent or returns true, are hit-tested, and
                    // only the first hit runs.
                    val position = manager.getBestPositionForHeader() == 0
                    val listener = manager.listeners.firstOrNull {

                        (if (it.trigger?.invoke() == false) false else true) && position == it.isOpen && it.contains(
                            xInt,
                            yInt
                        )
                    }
                    if (listener != null) {
                        listener.callback.invoke(
                            DataClickEvent(listener, Point(xInt - listener.left, yInt - listener.top))
                        )
                    }
                }
            }

            // Returns false so the list still handles the event; lifting the finger ends the
            // gesture and snaps the header.
            recycle.recycleView.setOnTouchListener { _, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    scrollStarted = true
                } else if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
                    scrollStarted = false
                    tryScroll(managerRef, recycle, isDown, offsetPrevious, 150.0f, 90f)
                }
                false
            }

            // Every new adapter list gets the spacers and the bottom space added.
            recycle.onAdapterSet = {
                val manager = managerRef.get() ?: logMissingManager("setOnAdapterSet")
                if (manager != null) {
                    manager.appendHeaderItems(recycle, it)
                }
            }
            if (recycle.adapter.isEmpty())
                recycle.adapter = arrayListOf()

            // After a data source change, the list returns to the header position chosen from the
            // current scroll state.
            recycle.scrollListToTopAfterChangeSrc = {
                val manager = managerRef.get() ?: logMissingManager("scrollListToTopAfterChangeSrc")
                if (manager != null) {
                    recycle.isTouched = false
                    recycle.scrollToPositionWithOffset(manager.getBestPositionForHeader(), 0, false)
                }
            }
        }

        val hasOnAddToStackCleaning: Boolean = true

        /**
         * Logs the missing manager and returns null, so it can end an elvis chain in the
         * callbacks.
         */
        private fun logMissingManager(name: String): DynamicHeaderManager? {
            Logger.send("ErrorDynamicManager", name, "")
            return null
        }

        private fun tryScroll(
            managerRef: WeakReference<DynamicHeaderManager>,
            recycle: UISessionRequestRecycle,
            down: Boolean,
            offsetPrevious: Int,
            durationDown: Float,
            duration: Float
        ) {
            val manager =
                managerRef.get() ?: logMissingManager("tryScroll") ?: return
            // Snapping applies only while the collapsible spacer (position 0) is partly on screen,
            // i.e. its top lies between -heightScroll and 0. visibleHeight is how much of it is
            // still visible: heightScroll 200 and top -80 give visibleHeight 120 and half 100.
            if (manager.heightScroll != 0 && recycle.firstVisibleIndex == 0 && (recycle.topOffsetForFirstVisible > -manager.heightScroll)) {
                val visibleHeight = recycle.topOffsetForFirstVisible + manager.heightScroll
                val half = manager.heightScroll / 2

                if (down) {
                    // Scrolling down collapses the header unless the last delta times 1.8 already
                    // reaches visibleHeight. With dy 70, 126 >= 120, so no snap is started.
                    if (offsetPrevious * 1.8f < visibleHeight) {
                        recycle.scrollToPositionWithOffsetAndDuration(
                            0, -manager.heightScroll, if (visibleHeight >= half) {
                                duration
                            } else durationDown
                        )
                    }
                } else {
                    // Scrolling up expands the header fully unless it already is.
                    // hiddenHeight is the hidden part, 200 - 120 = 80 in the example above.
                    if (recycle.topOffsetForFirstVisible != 0) {
                        val hiddenHeight = manager.heightScroll - visibleHeight
                        recycle.scrollToPositionWithOffsetAndDuration(
                            0, 0, if (hiddenHeight >= half) {
                                duration
                            } else durationDown
                        )
                    }
                }
            }
        }
    }
}

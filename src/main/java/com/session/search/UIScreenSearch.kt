/*
 * A search screen built from every search plugin that is active or was asked for by URL, with each
 * plugin shown as a tab under a collapsible header. Query changes from the filter bar, from
 * setFilter and from switching tabs all go through lastQuery into the current page's
 * setSearchQuery. This is how the current query follows the user from tab to tab. A query passed
 * in the launching URL is applied once, on the first attach.
 */
package com.session.search

import android.content.Context
import android.graphics.Color
import android.os.Handler
import com.session.core.AppConst
import com.session.core.Urls
import com.session.core.interfaces.IScreenSearch
import com.session.core.interfaces.ISearchPlugin
import com.session.core.ui.shell.IKeyboardCloserExcludeView
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.IScreenFilterAction
import com.session.core.ui.shell.nav.IScreenFilterAdvanced
import com.session.core.ui.shell.nav.openSearch
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.ui.shell.nav.setupFilterText
import com.session.core.ui.shell.nav.updateHint
import com.session.core.utils.scrollheader.DataDynamicHeaderPage
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.core.utils.scrollheader.DynamicHeaderManagerSettings
import com.session.core.utils.scrollheader.DynamicHeaderManagerTabsStyle
import com.session.core.utils.scrollheader.drawer.DrawerSolidBackground
import com.session.core.utils.scrollheader.setupDynamicHeader
import com.garraria.Paints
import com.garraria.modules.Helpers

class UIScreenSearch(context: Context) : BaseScreen(context),
    IScreenFilter,
    IScreenFilterAdvanced,
    IScreenFilterAction,
    IKeyboardCloserExcludeView {

    companion object {
        const val URL = "/search"
        @JvmField
        val heightHeaderMin = DynamicHeaderManagerTabsStyle.defaultTabsHeight

        /**
         * Items must be ISearchPlugin or the cast throws; a lower sort comes first, and
         * compareValues puts a null sort before any value.
         */
        class SortComparator<T>: Comparator<T> {
            override fun compare(a: T, b: T): Int {
                return compareValues((a as ISearchPlugin).sort, (b as ISearchPlugin).sort)
            }
        }
    }

    /**
     * Holds the latest query from any source so a newly selected tab receives it; stays null until
     * the first query arrives.
     */
    private var lastQuery: String? = null
    private val manager: DynamicHeaderManager
    override fun isExcluded(): Boolean = true

    /**
     * Only a page that implements IScreenSearch supplies a placeholder; any other page gives null.
     */
    override fun getPlaceholder(): CharSequence? = (manager.currentPageView as? IScreenSearch)?.searchFieldPlacehoder
    override fun getTopBarColor(): Int? = Color.WHITE
    override fun getTopBarForegroundColor() = Color.BLACK
    override fun isDrawScreenRound() = false

    init {
        val tabsStyle = DynamicHeaderManagerTabsStyle(namePaint = Paints.GetPaint(AppConst.FontRobotoMedium, 14, 0xFF999999.toInt()), selectionColor = 0xFF613BFE.toInt(), nameSelectedColor = 0xFF9266E4.toInt())
        manager = setupDynamicHeader(heightHeaderMin, heightHeaderMin, DynamicHeaderManagerSettings(tabsStyle = tabsStyle))
        // Used only in the plugin filter below, so a requested inactive plugin still gets a tab;
        // it does not choose the starting tab.
        val firstPageToShow = Urls.runnedMap?.get("page")
        manager.addDrawer(DrawerSolidBackground(manager, Color.WHITE))
        // Index 0 is the first page after sorting, so the plugin with the lowest sort opens first.
        manager.setDefaultPage(0)
        // The new page gets the stored query with flags false, true, which differ from
        // onFilterAction (true, true) and setFilter (false, false). The hint is then refreshed
        // because the placeholder depends on the current page.
        manager.setOnPageChanged {
            (manager.currentPageView as? IScreenSearch)?.apply {
                setSearchQuery(handler ?: Handler(), lastQuery, false, true)
            }
            updateHint()
        }
        // The overlay starts below the tab row. A callback posted 1 ms later collapses the header,
        // but only if the shell still has a help overlay by then. The overlay is returned
        // unchanged, including null.
        manager.setOnHelpOverlayCreate { screenPage, overlay ->
            if (overlay != null) {
                overlay.topOffset = heightHeaderMin
                postDelayed({
                    val shell = searchNavShell()
                    if (shell?.hasHelpOverlay() == true) manager.scrollToMinState(true)
                }, 1)
            }
            return@setOnHelpOverlayCreate overlay
        }
        // Example: active plugins with sorts 2 and 1 plus an inactive plugin whose url equals the
        // "page" value give three tabs, ordered by sort.
        manager.pages = Helpers.plugins(ISearchPlugin::class.java).filter { it.isActive || firstPageToShow == it.url }.sortedWith(SortComparator()).map {
            DataDynamicHeaderPage(url = it.url, name = it.title, icon = it.icon, iconColor = 0xFF9266E4.toInt())
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // isFirstAttached is passed through, so openSearch can treat the first attach differently
        // from later ones.
        openSearch(isFirstAttached)
        // The URL query is cleared before it is applied, so it is used on the first attach only
        // and later re-attachments do not restore it.
        firstQuery?.apply {
            firstQuery = null
            setupFilterText(this)
        }
    }

    override fun getInAppUrl(): String = URL

    /**
     * Same path as setFilter, but the first flag is true, matching an explicit filter action.
     */
    override fun onFilterAction(query: String) {
        lastQuery = query
        (manager.currentPageView as? IScreenSearch)?.apply {
            setSearchQuery(handler ?: Handler(), lastQuery, true, true)
        }
    }

    /**
     * Hiding the filter bar asks the shell to go back, which leaves this screen.
     */
    override fun onFilterBarVisible(visible: Boolean) {
        if (!visible) searchNavShell()?.requestBack(false)
    }

    override fun setFilter(query: String?) {
        lastQuery = query
        (manager.currentPageView as? IScreenSearch)?.apply {
            setSearchQuery(handler ?: Handler(), lastQuery, false, false)
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private var firstQuery = Urls.runnedMap?.get("query")
}

/*
 * Builds a screen with a row of text tabs above a pager, where each tab's page view is created
 * once from its DataTab creator and kept in an array indexed by tab position. setTabs fills that
 * array and installs a PagerAdapter that hands out the stored views. It then rebuilds the tab row,
 * putting old tab views into the activity's per-class view cache and taking UITextTab views back
 * out of it. Page selection updates selectedPage, re-highlights the tabs and notifies the nav
 * shell; tab clicks move the pager without animation. Title, icons and child-screen queries are
 * answered from the page at selectedPage.
 */
package com.session.core.ui

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.session.core.data.DataTab
import com.session.core.extensions.getChildren
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.IScreenHasChild
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.OnDelayedClick
import com.garraria.AbstractActivity
import com.garraria.Logger
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

import kotlin.math.abs

abstract class UITabbedScreen @JvmOverloads constructor(context: Context, tabs: ArrayList<DataTab> = ArrayList()) : BaseScreen(context), IScreenHasChild {
    /**
     * Sits below the tab strip through a top margin of UIShell.tabsHeight set in init.
     */
    private val pager = UIViewPager(context)
    /**
     * Holds one UITextTab per tab in tab order, so getUITextTab and selectTab can index it by page
     * position.
     */
    internal val linearTabs = LinearLayout(context)
    /**
     * Gives a child only when the current page view is a BaseScreen; the placeholder View made for
     * an empty tab list yields null.
     */
    override fun getScreenChild(): BaseScreen? =
        viewCacheArray.getOrNull(selectedPage) as? BaseScreen?
    private lateinit var viewCacheArray: Array<View>

    /**
     * A null index falls back to the selected page.
     */
    fun getTabView(index: Int? = null): View? {
        return viewCacheArray.getOrNull(index ?: selectedPage)
    }

    /**
     * Reset to 0 by setTabs and set by onPageSelected.
     */
    internal var selectedPage = 0

    override fun getTitle(): CharSequence? {
        return getTitle(selectedPage)
    }

    /**
     * Returns null when the page is missing or is not an IScreen.
     */
    private fun getTitle(id: Int): CharSequence? {
        try {
            val view = viewCacheArray.getOrNull(id)
            if (view !is IScreen) return null
            return (view as? IScreen)?.getTitle()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }
    }

    override fun getIcons(): ArrayList<DataShellIcon>? =
        getIcons(selectedPage)

    /**
     * Null only when no page exists at id; a page that is not an IScreen, or has null icons, gives
     * an empty list.
     */
    private fun getIcons(id: Int): ArrayList<DataShellIcon>? {
        val view = viewCacheArray.getOrNull(id) ?: return null
        val icons = arrayListOf<DataShellIcon>()
        if (view is IScreen) {
            view.icons?.let {
                icons.addAll(it)
            }
        }
        return icons
    }

    /**
     * The top bar background is offset by exactly the tab strip height.
     */
    override fun getTopbarBackgroundOffset(): Int {
            return UIShell.tabsHeight
        }

    protected fun finalize() {
        viewCacheArray = arrayOf()
        this.tabs.clear()
        pager.clearOnPageChangeListeners()
        pager.adapter=null
    }

    fun getUITextTab(i: Int): UITextTab? {
        return linearTabs.getChildAt(i) as? UITextTab
    }

    private lateinit var tabs: ArrayList<DataTab>

    init {
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

            }

            // selectedPage is stored first so that selectTab and the getters read the new page.
            override fun onPageSelected(number: Int) {
                selectedPage = number
                if (screenChild != null) {
                    val nav = this@UITabbedScreen.searchNavShell()
                    nav?.onNavigateToView()
                }
                try {
                    selectTab(number)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onPageScrollStateChanged(arg0: Int) {

            }
        })
        // The pager is pushed down by tabsHeight and the tab strip is given that same height, so
        // the strip occupies the space above the pager.
        val lpr = LPR.create()
        addView(pager, lpr.marginTop(UIShell.tabsHeight).get())
        addView(linearTabs, LPR.create(UIShell.tabsHeight).get())
        setTabs(tabs)
    }

    /**
     * Fades every other tab by its distance from pos: with pos 2, a tab at 0 or 4 gets offset 2
     * (alpha 135), and one at 7 gets offset 5 (alpha clamped to 0). An out-of-range pos finds no
     * child, so its highlight call does nothing.
     */
    open fun selectTab(pos: Int) {
        fun highlight(i: Int, highlight: Boolean, offset: Int) {
            val tab = (linearTabs.getChildAt(i) as? UITextTab)
            tab?.highlight(highlight, offset)
        }

        val count = linearTabs.childCount
        if (count > 0) {
            for (i in 0..count - 1) {
                if (pos != i) highlight(i, false, abs(pos - i))
            }
        }
        highlight(pos, true, 0)
    }

    /**
     * Reapplies the highlight on attach, and lets the nav shell rebuild its icons when the current
     * page is an IScreenFilter.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        selectTab(selectedPage)
        if (viewCacheArray.getOrNull(selectedPage) is IScreenFilter) {
            val nav = searchNavShell()
            nav?.setupIcons()
        }
    }

    fun setTabs(tabs: ArrayList<DataTab>) {
        try {
            // An empty list gets one placeholder tab with empty text and a bare View page, so the
            // array and the adapter never have zero size. The placeholder is added to the caller's
            // own list, because this list is stored rather than copied.
            if (tabs.isEmpty()) {
                val tab = DataTab()
                tab.text = ""
                tab.creator = {
                    val view = View(it)
                    view
                }
                tabs.add(tab)
            }
            this.tabs = tabs
            // Every page view is created up front; a tab with a null creator throws here, and the
            // outer catch ends the rebuild.
            val views = Array(tabs.size) { i -> tabs[i].creator!!.invoke(context) }
            viewCacheArray = views
            // The adapter returns the stored views rather than creating new ones, so a page keeps
            // its state when the pager removes it and adds it again.
            pager.adapter = object : PagerAdapter() {
                override fun getCount(): Int {
                    return tabs.size
                }

                // Detaches the view from the pager only; it stays in viewCacheArray for the next
                // instantiateItem.
                override fun destroyItem(collection: View, position: Int, view: Any) {
                    try {
                        (collection as ViewPager).removeView(view as View)
                    } catch (e: Exception) {
                        Logger.send("ErrorPager", e)
                    }

                }

                override fun instantiateItem(collection: View, position: Int): Any {
                    try {
                        val view = viewCacheArray[position]
                        (collection as ViewPager).addView(view, 0)
                        return view
                    } catch (e: Exception) {
                        Logger.send(e)
                        return View(collection.context)
                    }


                }

                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                    try {
                        return view == `object`
                    } catch (e: Exception) {
                        Logger.send(e)
                    }
                    return false
                }
            }
            selectedPage = 0
            // Old tabs are made non-clickable before they go into the shared cache.
            linearTabs.getChildren().forEach {
                it.isClickable = false
            }
            // Move the old tab views into the activity's view cache, grouped by class
            val activity = context as? AbstractActivity
            var position = 0
            // Removing a child shifts the rest down, so the decrement followed by the increment
            // keeps position at the same index: with 3 children, every pass removes child 0 until
            // none remain.
            while (position < linearTabs.childCount) {
                val viewToRecycle = linearTabs.getChildAt(position)
                if (viewToRecycle != null) {
                    linearTabs.removeViewAt(position)
                    position--
                    val viewClass = viewToRecycle.javaClass
                    var cache: HashSet<View>? = null
                    if (activity != null) {
                        // Views are cached in a set keyed by their class, created on first use;
                        // when the context is not an AbstractActivity the removed views are simply
                        // dropped.
                        cache = activity.mapViewCache[viewClass] as? HashSet<View>
                        if (cache == null) {
                            cache = HashSet()
                            activity.mapViewCache[viewClass] = cache
                        }
                    }
                    cache?.add(viewToRecycle)
                }
                position++
            }
            tabs.forEachIndexed { i, tab ->
                // Reuse a cached tab view from the activity when one is available
                val recycled = try {
                    val tabActivity = context as? AbstractActivity
                    var cache: HashSet<View>? = null
                    if (tabActivity != null) {
                        cache = tabActivity.mapViewCache[UITextTab::class.java] as? HashSet<View>
                        if (cache == null) {
                            cache = HashSet()
                            tabActivity.mapViewCache[UITextTab::class.java] = cache
                        }
                    }
                    // Takes any one cached tab (set order is unspecified) and removes it from the
                    // set, so no view is handed out twice.
                    val cached = cache?.elementAtOrNull(0)
                    if (cached != null) cache?.remove(cached)
                    cached
                } catch (e: Throwable) {
                    null
                }
                // Any failure or empty cache falls back to a new UITextTab.
                val view = recycled as UITextTab? ?: UITextTab(context)
                view.setData(tab.text)
                linearTabs.addView(view, LPL.create().weight(1f).get())
                // selectedPage is 0 here, so tab i starts with offset i.
                view.highlight(i == selectedPage, abs(selectedPage - i))
                view.setOnClickListener(object : OnDelayedClick() {
                    override fun onDelayClick() {
                        // The index is looked up at click time; if DataTab equality matches two
                        // entries, the first index wins.
                        val indexOf = tabs.indexOf(tab)
                        try {

                            // No smooth scroll; when the page actually changes, the pager's
                            // onPageSelected updates selectedPage and the highlights.
                            pager.setCurrentItem(indexOf, false)

                        } catch (e: Exception) {
                            Logger.send(e)
                        }
                    }
                })
            }
        } catch (e: Exception) {
            // On any error the remaining steps are skipped and the exception is printed.
            e.printStackTrace()
        }

    }
}

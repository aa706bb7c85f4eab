/*
 * Shell base that holds a nav root manager, plus static helpers that walk a screen's view tree.
 * They find and notify screens whose in-app url matches, and add a search icon when a filterable
 * screen is present. Both url helpers first recurse into each component's child screen, then into
 * the view's own child, and only then test the view itself. canReceiveUrlUpdate only answers
 * whether a match exists, while sendEventUrlUpdate delivers the update to every match it reaches.
 */
package com.session.core.ui.shell.nav

import android.content.Context
import android.view.View
import com.session.core.ui.UIShell
import com.session.core.ui.shell.DataShellIcon
import com.session.core.utils.ViewHelper
import com.garraria.Dimens
import com.garraria.recycle.UIRequestRecycle
import com.garraria.updater.DataResultDynamic

abstract class UIBaseNavShell(context: Context, val shellId:Int) : UIShell(context), INavShell{
    /**
     * rootManager is assigned from outside, so this returns null until something sets it.
     */
    override fun getNavRootManager(): INavShellRootManager? = rootManager
    var rootManager : INavShellRootManager? = null

    companion object {
        /**
         * Returns true at the first match in depth-first order. A view matches when its in-app url
         * equals url and it is recycle-backed, can receive updates, or holds a UIRequestRecycle
         * child. A view that is not IScreenGetUrl compares null to the non-null url, so it never
         * matches.
         */
        fun canReceiveUrlUpdate(view: View, url: String) : Boolean {
            (view as? IScreen)
                ?.getComponents()
                ?.mapNotNull { screen -> (screen as? IScreenHasChild)?.getScreenChild() }
                ?.forEach {
                    if (canReceiveUrlUpdate(it, url))
                        return@canReceiveUrlUpdate true
                }
            (view as? IScreenHasChild)?.getScreenChild()?.let {
                if (canReceiveUrlUpdate(it, url))
                    return true
            }

            ((view as? IScreenGetUrl)?.getInAppUrl() == url).let { urlValid ->
                if (urlValid && (view is IScreenHasRequestRecycle ||
                            view is IScreenCanReceiveUpdate || ViewHelper.SearchChild(UIRequestRecycle::class.java,view)!=null))
                    return true
            }
            return false
        }

        fun sendEventUrlUpdate(view: View,data: DataResultDynamic) {
            // Does nothing when data has no url string. It does not stop at a match, so nested
            // screens sharing the url are each updated.
            data.getString(null, "url")?.let { urlEvent ->
                (view as? IScreen)
                    ?.components
                    ?.mapNotNull {
                        (it as? IScreenHasChild)?.screenChild
                    }
                    ?.forEach {
                        sendEventUrlUpdate(it,data)
                    }
                (view as? IScreenHasChild)?.getScreenChild()?.let {
                    sendEventUrlUpdate(it,data)
                }

                // Delivery preference is the screen's own list first, else onReceiveUpdate. Only
                // if neither applies is a UIRequestRecycle searched for under the view.
                var sent = false
                ((view as? IScreenGetUrl)?.getInAppUrl() == urlEvent).let { urlValid ->
                    if (urlValid) {
                        if(view is IScreenHasRequestRecycle)
                        {
                            view.listView.requestUpdate()
                            sent = true
                        }
                        else if(view is IScreenCanReceiveUpdate)
                        {
                            view.onReceiveUpdate(data)
                            sent=true
                        }
                        if(!sent) {
                            ViewHelper.SearchChild(UIRequestRecycle::class.java, view)?.let {
                                it.requestUpdate()
                            }
                        }
                    }
                }
            }
        }

        @JvmField
        val IgnoreStack: Any = 0

        @JvmStatic
        fun setupFilter(shell: UIShell, list: ArrayList<DataShellIcon>, view: View?) {
            // The filter is checked on the view, then its child screen, then the first component
            // child screen that is one. This goes one level deep, with no recursion.
            var filter = view as? IScreenFilter
            if(filter==null)
                filter = ((view as? IScreenHasChild)?.getScreenChild()) as? IScreenFilter
            if(filter==null)
                filter = ((view as? IScreen)?.components)?.mapNotNull { screen -> (screen as? IScreenHasChild)?.getScreenChild() as? IScreenFilter }?.firstOrNull()

            if(filter!=null) {
                // The icon reopens search for this filter with true, while the tag check below
                // restores it with false.
                list.add(DataShellIcon("ic_search_white_svg") {
                        shell.componentSearch.showFrameSearchVisible(filter, true)
                    }
                    .apply {
                        iconSize = Dimens.d24
                    })
                // a String stored under this tag reopens the search frame
                if (filter.getTag(-352321536) as? String != null)
                    shell.componentSearch.showFrameSearchVisible(filter, false)
                else
                    shell.componentSearch.closeFrameSearchVisible(true)
            } else shell.componentSearch.closeFrameSearchVisible(true)
        }
    }

    /**
     * Instance shortcut over the current view that returns false when no view is shown.
     */
    fun canReceiveUrlUpdate(url: String): Boolean = getCurrentView()?.let {canReceiveUrlUpdate(it,url)}?:false
}

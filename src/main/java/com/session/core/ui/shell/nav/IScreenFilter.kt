/*
 * Extension functions let a screen that implements IScreenFilter drive the shell's search
 * component, but only when the receiver is a View. Each search call goes through
 * searchNavShell()?.componentSearch, so it does nothing if no shell or component is found.
 * setDefaultFilter either clears the list filter for a null query or installs a filter with state.
 * That filter keeps items whose strings contain the query, ignoring case, and puts each item's
 * pending section header in front of it.
 */
package com.session.core.ui.shell.nav

import android.view.View
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.getStr
import com.garraria.recycle.UIArrayRecycle

fun IScreenFilter.initSearchText(text: String?) {
    // Tag key under which the pending search text is kept on the view
    (this as? View)?.setTag(-352321536, text)
}

fun IScreenFilter.closeSearch(animate: Boolean) {
    (this as? View)?.searchNavShell()?.componentSearch?.closeFrameSearchVisible(animate)
}

/**
 * Returns false if the receiver is not a View or if no shell or search component is reached.
 */
fun IUIPanelFilterSettings.closeSearchSettings(animate: Boolean): Boolean =
    (this as? View)?.searchNavShell()?.componentSearch?.closeFrameSearchSettingsVisible(animate) ?: false

fun IScreenFilter.openSearch(animate: Boolean) {
    (this as? View)?.searchNavShell()?.componentSearch?.showFrameSearchVisible(this, animate)
}

fun IScreenFilter.updateHint(){
    (this as? View)?.searchNavShell()?.componentSearch?.updateHint()
}

@JvmOverloads
fun IScreenFilter?.setDefaultFilter(
    listView: UIArrayRecycle,
    str: String?,
    strretriver: (Any)->List<String?>? = { listOf(it.toString()) },
    noDataText: String = "no_data".getStr(),
    sectionFinder: (Any) -> Boolean={ false }
) {
    if (str==null)
        listView.setFilter(null)
    else {
        // The filter object captures this and keeps it between isFilterOk calls, so items must
        // arrive in list order for a header to land before its matches.
        var lastSection: Any? = null
        listView.setFilter(object : UIArrayRecycle.IFilterWithNoData {
            override fun isFilterOk(result: MutableList<Any>, item: Any): Boolean {
                // Section items are never accepted themselves; they are only remembered until a
                // later item matches.
                if (sectionFinder(item))
                    lastSection = item
                else {
                    // For example, query "ab" with strings ["x", "Cab"] matches "Cab". A null list
                    // or null entries never match.
                    val found = strretriver(item)?.firstOrNull { it?.contains(str, ignoreCase = true) == true }
                    if (found != null) {
                        // With query "fo" and the items HeaderA, "foo", HeaderB, "bar", the result
                        // is HeaderA then "foo". HeaderB is never added, because nothing under it
                        // matches.
                        lastSection?.let {
                            result.add(it)
                            lastSection = null
                        }
                        return true
                    }
                }
                return false
            }

            // Supplies a placeholder item that carries noDataText.
            override fun getNoDataObj(): Any = DataItemNoDataFix(noDataText)
        })
    }
}

fun IScreenFilter.setupFilterText(query: String){
    (this as? View)?.searchNavShell()?.componentSearch?.setupFilterText(query)
}

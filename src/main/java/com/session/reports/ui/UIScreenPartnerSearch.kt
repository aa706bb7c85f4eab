/*
 * Searches partners by name and lists the results from RequestFilterByName. Each typed query is
 * delayed by 500 ms, and a newer query cancels the one still waiting, so only the last query in a
 * burst is loaded. On attach the search field is opened, unless a dynamic header has already been
 * set up, and the list is refreshed. Tapping a result opens either the linked user or the account
 * profile.
 */
package com.session.reports.ui

import android.content.Context
import android.os.Handler
import com.session.core.runUrl
import com.session.core.extensions.getStr
import com.session.core.interfaces.IScreenSearch
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.openSearch
import com.session.core.utils.scrollheader.DataDynamicHeaderPage
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.core.utils.scrollheader.IScreenDynamicHeader
import com.session.reports.api.RequestFilterByName
import com.garraria.updater.DataResultDynamic

class UIScreenPartnerSearch(context : Context) : BaseScreen(context), IScreenFilter, IScreenSearch, IScreenDynamicHeader {

    override fun getTitle() : CharSequence = getStr("dialog_screen_store_bonus_queryable_request_title")

    override fun getPlaceholder(): CharSequence  = getStr("dialog_screen_store_bonus_queryable_request_title")

    override fun handle(eventId: Int, data: Any?) {
    }

    private var workRunnable: Runnable? = null

    private var listView : UISessionRequestRecycle

    init {
        listView = getUIRecycle(this).apply {
            setData(RequestFilterByName, null)
            setOnItemClick { view, i, item ->
                val dynamic = item as? DataResultDynamic.DataItemDynamic ?: return@setOnItemClick
                val childBy = dynamic.getInteger(null, "user", "id")
                // An item with user.id 12 opens "/user/12". With no user id, it opens
                // "/profile/account/" followed by the item's own id.
                runUrl(childBy?.let { "/user/${it.toInt()}" } ?: "/profile/account/${dynamic.getInteger(null, "id")}")
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The flag is set by onInitHeader. If the header was set up before attach, the search
        // field is not opened here.
        if(!hasDynamicHeader) {
            openSearch(true)
        }
        listView.requestUpdate()
    }

    override fun setFilter(query: String?) {
        // The view's handler is null when the view is not attached, so a new Handler is created
        // instead.
        setSearchQuery(handler ?: Handler(), query, false, false)
    }

    override fun setSearchQuery(handler: Handler, query: String?, isFirst: Boolean, needReplace: Boolean) {
        // Removing the pending runnable cancels the earlier query, so a burst of typing sends only
        // one request.
        workRunnable?.let { handler.removeCallbacks(it) }
        val runnable = Runnable {
            listView.setData(RequestFilterByName, query)
            listView.requestUpdate()
        }
        workRunnable = runnable
        // With needReplace, the query loads at once. Otherwise it waits 500 ms.
        if (needReplace) {
            runnable.run()
        } else {
            handler.postDelayed(runnable, 500)
        }
    }

    override fun getSearchFieldPlacehoder(): String? = null
    override fun getInAppUrl() = "/partner/search"

    override fun getIcons(): ArrayList<DataShellIcon>? = null

    override fun onHeaderScroll(scrollY: Int) {
    }

    private var hasDynamicHeader = false

    override fun onInitHeader(headerManager: DynamicHeaderManager, page: DataDynamicHeaderPage) {
        hasDynamicHeader = true
    }

}

/*
 * Shows the accounts that match one report filter in a scrolling list, with a search icon that
 * opens the partner search screen. The title comes from the name passed in, or else from the
 * cached filter list. If that cache is empty, or no filters request has succeeded yet, the filter
 * list is fetched and the title is filled in when it arrives. The list starts loading in init and
 * is refreshed on the first attach and whenever a URL starting with "/report" is pushed. The
 * companion flag is shared by every instance.
 */
package com.session.reports.ui

import android.content.Context
import com.session.core.Events
import com.session.core.data.DataResultFilterAccounts
import com.session.core.toContent
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.searchNavShell
import com.session.reports.ReportApi
import com.session.reports.api.RequestFilterAccounts
import com.session.reports.data.DataResultFilters
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request

class UIScreenFilter(context: Context, internal val filter_id: Int, var name: String?, private val reportId : String?, private val accountId : Int?) : BaseScreen(context), IScreenGetUrl {

    internal var titleStr: String = ""
    internal var listView: UISessionRequestRecycle

    init {
        // A non-null name is used as the title as-is, and no cache lookup or request is made.
        name?.let { titleStr = name!! }
        if (name == null) {
            val cacheData = ReportApi.filters.cacheData
            val findLast = cacheData?.filters?.find { it.id == filter_id }
            titleStr = findLast?.name?:""
            // An empty cache clears the shared flag, so a new filters request is sent even if an
            // earlier one succeeded.
            if (cacheData == null) hasFiltersRequest = false

            if(!hasFiltersRequest) {
                ReportApi.filters.SendWithCallback(object :
                    Request.Callback<DataResultFilters> {
                    override fun onError(response: Request.RequestResponse<DataResultFilters>?) {
                    }

                    override fun onSuccess(response: Request.RequestResponse<DataResultFilters>?) {
                        // Setting the shared flag stops later instances from sending the request
                        // again while the cache holds data. setupTitle makes the nav shell read
                        // getTitle again.
                        hasFiltersRequest = true
                        val cacheData = ReportApi.filters.cacheData
                        val findLast = cacheData?.filters?.find { it.id == filter_id }
                        if (cacheData != null) titleStr = findLast?.name?:""
                        searchNavShell(this@UIScreenFilter)?.setupTitle()
                    }

                })
            }
        }
        setBackgroundColor(0xfff5faff.toInt())
        listView = UISessionRequestRecycle(context)
        addView(listView, LPR.create().get())
        // The account list is requested with this filter and the optional report and account ids.
        listView.setDataAsync(RequestFilterAccounts, filter_id, reportId, accountId)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only the first attach forces an update. Later re-attaches keep the list as it is.
        if(isFirst) {
            isFirst = false
            listView.requestUpdate()
        }
    }

    /**
     * For example, filter_id 7, reportId "r1" and a null accountId give "/filter/7/r1/null".
     * Without a reportId this gives "/filter/7".
     */
    override fun getInAppUrl() = if(reportId!=null)"/filter/$filter_id/$reportId/$accountId" else "/filter/$filter_id"
    override fun getInAppName(): String? = null
    override fun getInAppContent(): String? = name
    override fun getTitle(): CharSequence  = titleStr
    override fun canNavigateToInAppUrl() = true

    override fun handle(eventId: Int, data: Any?) {
        when(eventId) {
            Events.eventPushUrl -> {
                val url = data as? String ?: return
                // Any pushed URL beginning with "/report" reloads the list. Other events and
                // non-string data are ignored.
                if (url.startsWith("/report")) {
                    listView.requestUpdate()
                }
            }
        }
    }

    internal var isFirst = true

    override fun getIcons(): ArrayList<DataShellIcon>? = arrayListOf<DataShellIcon>(DataShellIcon("ic_search_white_svg")
    {
        toContent(UIScreenPartnerSearch(context))
    }.apply {
        setIconSize(Dimens.d24)
    })

    companion object {
        var hasFiltersRequest = false
        init {
            // This runs once, when the class is first initialised, and registers
            // UIItemFilterAccount as the row view for filter account items.
            ListVisualizer.Register(DataResultFilterAccounts.DataResultFilterAccount::class.java,) { context -> UIItemFilterAccount(context) }
        }
    }
}

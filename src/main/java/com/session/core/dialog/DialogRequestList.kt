/*
 * Shows a request's rows in a titled dialog, optionally under a search field that filters the rows
 * already loaded. The content frame is made by getContentView, and init then adds the list to it.
 * setData or setDataFiltered then adds the search field if asked, places the list below it, binds
 * the request and starts loading. Each keystroke rebuilds the list's filter from the trimmed,
 * lowercased text.
 */
package com.session.core.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.session.core.AppConst
import com.session.core.extensions.addTextWatcher
import com.session.core.ui.UIEditor
import com.session.core.ui.UISessionRequestRecycle
import com.garraria.AppResources
import com.garraria.Dimens
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.IListRequest

/**
 * A titled dialog with the list of a request. With isAutocompleteVisible a search field above the
 * list filters the loaded rows by their text.
 */
class DialogRequestList(context: Context) : AbstractTitleDialogView(context) {
    /**
     * Has no initializer, so the value stored by getContentView is kept; init throws if
     * getContentView has not run before it.
     */
    private lateinit var frame: RelativeLayout
    private var editSearch: UIEditor? = null
    /**
     * Read only when a filter is built, so it must be set before the user types.
     */
    private var noDataObj: Any? = null

    /** The list of the dialog. */
    @get:JvmName("listViewValue")
    val listView: UISessionRequestRecycle = UISessionRequestRecycle(context)

    init {
        frame.addView(listView, LPR.create().get())
    }

    override fun getContentView(): View {
        frame = RelativeLayout(context)
        return frame
    }

    fun getListView(): UISessionRequestRecycle = listView

    /** Shows the list of request for args in heightLimit. */
    fun setData(request: IListRequest, args: Array<out Any?>, heightLimit: Int, isAutocompleteVisible: Boolean) {
        if (isAutocompleteVisible) addSearch()
        // With search, the top margin equals the editor's height, so the list starts just below
        // the field, which is added at the top of the same frame.
        listView.layoutParams = LPR.create(heightLimit).marginTop(if (isAutocompleteVisible) AppConst.HeightEditor else Dimens.d5).get()
        listView.setData(request, *args)
        listView.requestUpdate()
    }

    /** Like setData; when the search leaves no row, noDataObj is shown. */
    fun setDataFiltered(request: IListRequest, args: Array<out Any?>, heightLimit: Int, isAutocompleteVisible: Boolean, noDataObj: Any?) {
        this.noDataObj = noDataObj
        setData(request, args, heightLimit, isAutocompleteVisible)
    }

    private fun addSearch() {
        // Keeps a second setData call from stacking another search field.
        if (editSearch != null) return
        val editor = UIEditor(context)
        editor.setupAccentColors()
        editor.hintText = AppResources.getStr("search")
        editor.addTextWatcher { text -> setQuery(text.toString()) }
        frame.addView(editor, LPR.create(AppConst.HeightEditor).margins(Dimens.d16, Dimens.d5, Dimens.d16).get())
        editSearch = editor
    }

    private fun setQuery(text: String) {
        // Example: " Ber " becomes "ber", which matches a row whose toString() is "Berlin".
        val query = text.trim().lowercase()
        // Blank text removes the filter, so every loaded row shows again.
        if (query.isEmpty()) {
            listView.setFilter(null)
            return
        }
        // Copied to a local val so the anonymous filter keeps the value it was built with.
        val noData = noDataObj
        listView.setFilter(if (noData != null) object : UIArrayRecycle.IFilterWithNoData {
            override fun getNoDataObj(): Any = noData
            override fun isFilterOk(allItems: List<Any>?, item: Any?): Boolean = item.toString().lowercase().contains(query)
        } else UIArrayRecycle.ItemFilter { _, item -> item.toString().lowercase().contains(query) })
    }

    /**
     * Nothing is saved, so a recreated dialog starts with no search text.
     */
    override fun createDialogBundle(outBundle: Bundle) {}

    override fun setDialogBundle(savedInstanceState: Bundle) {}
}

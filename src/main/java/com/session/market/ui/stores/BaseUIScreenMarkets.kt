/*
 * Loads the request's list with the given args into a two-column grid. createList keeps only
 * DataItemDynamic items and gives each the store subtype and grid padding. Subclasses may override
 * createList to build other rows, and onSelect, empty here, to act on a tap. The store row view is
 * registered before the first load.
 */
package com.session.market.ui.stores

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.AppConst
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.market.ui.UIItemMarketForSelector
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * A screen of stores, two in a row, loaded by [request] with [args]; a tap on one calls
 * onSelect.
 */
@SuppressLint("ViewConstructor")
open class BaseUIScreenMarkets(
    context: Context,
    private val request: IListRequest,
    private val args: Array<Any>
) : BaseScreen(context) {

    companion object {
        const val SubtypeMarket = "SubtypeMarketRequestMarketShowcaseV2"

        /** Registers the row view of the stores' subtype. */
        @JvmStatic
        fun registerMarketItem() {
            // Checked first, so the call made by every screen built registers the view only once.
            if (!ListVisualizer.IsRegistered(SubtypeMarket)) ListVisualizer.Register(SubtypeMarket) { UIItemMarketForSelector(it) }
        }
    }

    private val listView = getUIRecycle().apply {
        setGrid(2)
        // The callback's args are cast back to Array<Any>, and createList runs the request with
        // them itself.
        setCustomGetListFunction { _, a ->
            @Suppress("UNCHECKED_CAST")
            createList(a as Array<Any>)
        }
        // Taps on anything but a DataItemDynamic are ignored.
        setOnItemClick { _, position, item ->
            if (item is DataResultDynamic.DataItemDynamic) onSelect(position, item)
        }
    }

    init {
        // Must precede setData so the subtype has its view before rows are made.
        registerMarketItem()
        listView.setData(request, *args)
    }

    /** The rows of the stores loaded with [args]. */
    open fun createList(args: Array<Any>): ArrayList<Any> {
        val list = ArrayList<Any>()
        for (item in request.getList(*args)) {
            if (item is DataResultDynamic.DataItemDynamic) {
                item.subtype = SubtypeMarket
                item.itemOffset = AppConst.GridPadding1
                list.add(item)
            }
        }
        return list
    }

    open fun onSelect(position: Int, data: DataResultDynamic.DataItemDynamic) {}
}

/*
 * Shows one level of a store's showcase in a two-column grid, loaded by MarketApi.showcase with
 * storeId and the id of the last opened entry (null at the top). createList turns each loaded item
 * into a row: its type picks the visual subtype, and in edit mode an add tile is appended. stack
 * holds the opened folders and categories. open pushes onto it and handleBack pops from it, and
 * each reloads through showLevel and refreshes the shell title. getTitle takes that title from the
 * top of stack, or from the store's name.
 */
package com.session.market.ui.store.main.showcase

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.AppConst
import com.session.core.interfaces.IMarketPersonalHelper
import com.session.core.toContent
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.searchNavShell
import com.session.market.MarketHelper
import com.session.market.api.MarketApi
import com.session.market.ui.UIItemMarketShowcaseForSelector
import com.session.market.ui.store.main.IStoreScreenHost
import com.session.market.ui.store.main.showcase.detail.UIScreenGoodsDetail
import com.garraria.modules.Helpers
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.ListVisualizer

/**
 * The store's showcase page: its folders, categories and goods, one level at a time. Opening a
 * folder or category goes a level down (hasInStack / handleBack go back up); a goods entry opens
 * its card. In edit mode the entries can be edited and reordered, and a tile adds new ones.
 */
@SuppressLint("ViewConstructor")
class UIPageStoreShowcaseDynamic2(
    context: Context,
    private val host: IStoreScreenHost,
    private var marketData: DataResultDynamic
) : BaseScreen(context) {

    /**
     * Registration runs once, when the class is first loaded, so every subtype has its view before
     * any list is built.
     */
    companion object {
        const val SubtypeFolder = "SubtypeFolderRequestMarketShowcaseV2"
        const val SubtypeCategory = "SubtypeCategoryRequestMarketShowcaseV2"
        const val SubtypeGoods = "SubtypeGoodsRequestMarketShowcaseV2"
        const val SubtypeAddItem = "SubtypeAddItemRequestMarketShowcaseV2"

        init {
            ListVisualizer.Register(SubtypeFolder) { UIItemFolderMarket(it) }
            ListVisualizer.Register(SubtypeCategory) { UIItemCategoryMarket(it) }
            ListVisualizer.Register(SubtypeGoods) { UIItemMarketShowcaseForSelector(it) }
            ListVisualizer.Register(SubtypeAddItem) { UIItemAddItemMarket(it) }
        }
    }

    /**
     * Read once at construction; setMarketData leaves it as it is.
     */
    private val storeId: Int = marketData.getInteger(0, "id")

    /** The folders and categories opened, the last one shown. */
    private val stack = ArrayList<DataItemDynamic>()

    private val listView = getUIRecycle().apply {
        setGrid(2)
        // The request's result goes through createList, which marks up each item before it is
        // shown.
        setCustomGetListFunction { request, args -> createList(request.getList(*args)) }
        // A folder or category action opens that entry a level down; anything not a
        // DataItemDynamic is ignored.
        setActionListener(MarketHelper.actionOpenItemFolder) { _, _, item ->
            (item as? DataItemDynamic)?.let { open(it) }
        }
        setOnItemClick { _, _, item ->
            if (item is DataItemDynamic && item.subtype == SubtypeGoods) {
                // The card gets the tapped id and every goods row now in the adapter, in list
                // order.
                val goods = adapter.filter { it is DataItemDynamic && it.subtype == SubtypeGoods }.map { it as DataItemDynamic }
                UIScreenGoodsDetail(context, item.id, goods).toContent()
            }
        }
    }

    init {
        // Runs only when the personal-store helper is registered; the top level is then loaded
        // either way.
        Helpers.get(IMarketPersonalHelper::class.java)?.setupShowcaseList(listView, storeId, null)
        showLevel()
    }

    private fun createList(items: List<*>): List<Any> {
        val editMode = host.isEditMode
        val list = ArrayList<Any>()
        // The highest "sort" among loaded items, 0 when there are none. The add tile gets 100
        // above it, e.g. sorts 100 and 300 give 400.
        var lastSort = 0
        for (item in items) {
            if (item !is DataItemDynamic) continue
            // Any other type, a missing one included, is shown as goods.
            item.subtype = when (item.getString(null, "type")) {
                "folder" -> SubtypeFolder
                "header" -> SubtypeCategory
                else -> SubtypeGoods
            }
            // folders are tiles two in a row, categories and goods take the whole row
            if (item.subtype == SubtypeFolder) item.itemOffset = AppConst.GridPadding1 else item.columnCount = 1
            // The edit mode is read once per build, so rows show the mode of the last createList.
            item.setBoolean(editMode, "isEditMode")
            item.setInteger(storeId, "marketId")
            lastSort = maxOf(lastSort, item.getInteger(0, "sort"))
            list.add(item)
        }
        if (editMode) {
            // Null at the top level, so the add tile then has no toFolder.
            val parent = stack.lastOrNull()
            list.add(DataItemDynamic.Create(-1, SubtypeAddItem).apply {
                itemOffset = AppConst.GridPadding1
                setInteger(storeId, "store")
                setInteger(lastSort + 100, "sort")
                parent?.let { setInteger(it.id, "toFolder") }
                // inside a category only goods can be added
                setBoolean(parent?.subtype == SubtypeCategory, "hasSections")
            })
        }
        // In edit mode the add tile is always in the list, so hasData is true there even with no
        // loaded items.
        val hasData = list.isNotEmpty()
        // Posted to run later on the view's thread, after the list has been returned.
        post { host.invalidateHeader(hasData) }
        return list
    }

    private fun showLevel() {
        // The parent id is null at the top level, else the id of the last opened entry.
        listView.setData(MarketApi.showcase, storeId, stack.lastOrNull()?.id)
        listView.requestUpdate()
    }

    private fun open(item: DataItemDynamic) {
        stack.add(item)
        showLevel()
        // getTitle depends on stack, so the shell is asked to read it again.
        searchNavShell()?.setupTitle()
    }

    fun setMarketData(data: DataResultDynamic) {
        marketData = data
        listView.reloadAdapter()
    }

    fun hasInStack(): Boolean = stack.isNotEmpty()

    fun handleBack() {
        // Does nothing at the top level.
        if (stack.isEmpty()) return
        stack.removeAt(stack.lastIndex)
        showLevel()
        searchNavShell()?.setupTitle()
    }

    /**
     * An opened entry without a name falls back to the store's name, just as the top level does.
     */
    override fun getTitle(): CharSequence? = stack.lastOrNull()?.getString(null, "name") ?: marketData.getString(null, "name")

    override fun getInAppUrl(): String = "/showcase/$storeId"

    override fun getIcons(): ArrayList<DataShellIcon>? {
        // No icon when the store isn't editable. Otherwise one icon flips edit mode, its picture
        // showing the state it switches to.
        if (!host.isEditable) return null
        return arrayListOf(DataShellIcon(if (!host.isEditMode) "ic_action_edit_on_png" else "ic_action_edit_off_png") {
            host.setEditMode(!host.isEditMode)
        })
    }
}

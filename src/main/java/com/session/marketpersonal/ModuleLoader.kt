/*
 * Plugs the personal-market feature into the app: on load it registers itself as the
 * IMarketPersonalHelper and maps route patterns to screen class names. Its main job is
 * drag-to-reorder for a showcase list. A validator lets items move only within a run of one
 * subtype. The drop handler turns the new order into fresh sort values and saves each changed
 * item, one awaited request at a time. Goods are saved through a rebuilt goods payload that
 * carries the sort for one category, folders and categories through the category edit call, and
 * the remaining methods build edit screens and a store picker dialog.
 */
package com.session.marketpersonal

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import com.session.core.AppConst
import com.session.core.Urls
import com.session.core.data.DataItemNoDataFix
import com.session.core.dialog.DialogRequestList
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.sendAsync
import com.session.core.extensions.showProgress
import com.session.core.interfaces.IMarketPersonalHelper
import com.session.core.interfaces.getApi
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.utils.VibratorHelper
import com.session.market.ui.stores.BaseUIScreenMarkets
import com.session.marketpersonal.ui.UIScreenMarketPersonalEditCategory
import com.session.marketpersonal.ui.UIScreenMarketPersonalEditFolder
import com.session.marketpersonal.ui.UIScreenMarketPersonalEditGoods
import com.garraria.Dimens
import com.garraria.jsonobj.JSONArray
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Keep
class ModuleLoader : IModuleLoader(), IMarketPersonalHelper {

    override fun onLoad() {
        super.onLoad()

        // The key is the interface's fully qualified name, which makes setupShowcaseList and the
        // show* methods below reachable through Helpers.
        Helpers.register(IMarketPersonalHelper::class.java.name, this)

        Urls.registerUrl("/marketpersonal/stores", "com.session.marketpersonal.ui.UIScreenMarketPersonalStores")

        // The folder, category and goods editors each get two patterns, one with only the market
        // id and one with a second %d id, both mapped to the same screen class.
        Urls.registerUrl("/marketpersonal/%d/folder", "com.session.marketpersonal.ui.UIScreenMarketPersonalEditFolder")
        Urls.registerUrl("/marketpersonal/%d/folder/%d", "com.session.marketpersonal.ui.UIScreenMarketPersonalEditFolder")
        Urls.registerUrl("/marketpersonal/%d/category", "com.session.marketpersonal.ui.UIScreenMarketPersonalEditCategory")
        Urls.registerUrl("/marketpersonal/%d/category/%d", "com.session.marketpersonal.ui.UIScreenMarketPersonalEditCategory")
        Urls.registerUrl("/marketpersonal/%d/goods", "com.session.marketpersonal.ui.UIScreenMarketPersonalEditGoods")
        Urls.registerUrl("/marketpersonal/%d/goods/%d", "com.session.marketpersonal.ui.UIScreenMarketPersonalEditGoods")

        // Create and edit/%d share one screen class; only the edit form carries an id.
        Urls.registerUrl("/marketpersonal/create", "com.session.marketpersonal.ui.UIScreenMarketPersonalEdit")
        Urls.registerUrl("/marketpersonal/edit/%d", "com.session.marketpersonal.ui.UIScreenMarketPersonalEdit")
    }

    /**
     * parentId, when given, is the category the reordered rows belong to; when it is null, the
     * first category from the market's category tree is used.
     */
    override fun setupShowcaseList(listView: UISessionRequestRecycle, marketId: Int, parentId: Int?) {
        // Drag starts only on dynamic items whose isEditMode flag is true. The second lambda
        // decides whether a move is allowed, and the trailing one receives the dropped item with
        // the old and new lists.
        listView.setDragListener({ it is DataResultDynamic.DataItemDynamic && it.getBoolean(null, "isEditMode") == true }, { old, new ->
            if (old is DataResultDynamic.DataItemDynamic && new is DataResultDynamic.DataItemDynamic && old.subtype == new.subtype) {
                // Every item between the two swapped ones must share their subtype
                var inRange = false
                var sort = true
                val key = old.subtype
                // inRange turns on at the first of old or new met in adapter order and off at the
                // second. Example: for goods, goods, category, goods, swapping the first and last
                // goods fails because the category lies between them.
                listView.adapter.forEach {
                    if (it == old || it == new)
                        inRange = !inRange
                    if (inRange && (it !is DataResultDynamic.DataItemDynamic || it.subtype != key)) {
                        sort = false
                    }
                }
                if (sort) {
                    // lastVibrate throttles the haptic tick to at most one every 100 ms while an
                    // item is dragged past several neighbours.
                    if (System.currentTimeMillis() - lastVibrate > 100L) {
                        lastVibrate = System.currentTimeMillis()
                        VibratorHelper.vibrate(30L)
                    }
                }
                // Returning false rejects the move, so an item cannot leave its run of
                // same-subtype rows.
                sort
            } else
                false
        }) {
            // This cast relies on the start predicate above, which lets only DataItemDynamic rows
            // be dragged.
            val item = it.data as DataResultDynamic.DataItemDynamic

            // Runs on the main dispatcher; each sendAsync(...).await() suspends the coroutine, and
            // the progress indicator stays up until the last save has returned.
            GlobalScope.launch(Dispatchers.Main) {
                showProgress()

                // The fallback is the id of the first entry in the market's category tree, read
                // from cache when present and fetched otherwise. It is passed with folders and
                // categories, and it is the goods' category unless a category row sits above the
                // moved goods.
                var categoryId = parentId ?: (getApi().marketApi.marketShowcaseCategoriesTree.getCacheData(marketId)
                        ?: sendAsync(getApi().marketApi.marketShowcaseCategoriesTree, marketId).await().data as DataResultDynamic).getInteger(
                        null, "items", 0, "id")

                // With no category to attach sorts to, the drop is undone by restoring the list as
                // it was before.
                if (categoryId == null) {
                    listView.setAdapterHard(it.oldList)
                    hideProgress()
                    return@launch
                }

                if (item.subtype == "SubtypeGoodsRequestMarketShowcaseV2") {
                    val api = getApi().marketApi.updateGoods
                    val type = item.subtype

                    // position is the dropped item's new index; first and last grow outward from
                    // it to cover the run of goods it now sits in.
                    val position = it.newList.indexOf(it.data)

                    var first = position
                    var last = position

                    // Walk back over goods of the same subtype; the category above them owns the goods
                    for (i in position - 1 downTo 0) {
                        val item = it.newList.getOrNull(i)
                        val dyn = item as? DataResultDynamic.DataItemDynamic
                        // Spacer rows are stepped over going backward, so the first..last range
                        // can contain spacers; any other row ends the walk.
                        if (dyn?.subtype == type) {
                            first = i
                        } else if (item !is DataItemSpace) {
                            if (dyn?.subtype == "SubtypeCategoryRequestMarketShowcaseV2") {
                                categoryId = dyn?.id
                            }
                            break
                        }
                    }

                    // Going forward there is no spacer skip: the run ends at the first row that is
                    // not goods of this subtype.
                    for (i in position + 1 until it.newList.size) {
                        val item = it.newList[i] as? DataResultDynamic.DataItemDynamic
                        if (item?.subtype == type) {
                            last++
                        } else {
                            break
                        }
                    }

                    var lastSort = 0
                    var pos = -1

                    // sorts holds the old sort values in new list order; mapNotNull drops spacers,
                    // so sorts[pos] pairs with the pos-th goods row.
                    val sorts: List<Int> = (first..last).mapNotNull { i -> ((it.newList[i]) as? DataResultDynamic.DataItemDynamic)?.getInteger(0, "sort") }

                    for (i in first..last) {
                        val item = it.newList[i] as? DataResultDynamic.DataItemDynamic ?: continue
                        val oldSort = item.getInteger(0, "sort")
                        // pos advances only for dynamic rows, after the spacer continue, which
                        // keeps it aligned with sorts.
                        pos++
                        // Keep sort values ascending, changing as few items as possible
                        val newSort = when {
                            // A next value below this one marks this row as out of order, so it is
                            // squeezed between the previous new sort and that next value. Example:
                            // old sorts [100, 300, 200] give 100 (kept), then (200+100)/2 = 150,
                            // then 200 (kept), so only one request is sent.
                            sorts.getOrNull(pos + 1)?.let { it < oldSort } == true -> {
                                val mainSort: Int = sorts.getOrNull(pos + 1)!!
                                // With no room for a midpoint (mainSort - 2 <= lastSort), the row
                                // goes 100 past the previous value. Example: [100, 101, 100]
                                // becomes 100, 200, then 300 through the oldSort <= lastSort case.
                                if (mainSort - 2 > lastSort) (mainSort + lastSort) / 2 else lastSort + 100
                            }

                            oldSort <= lastSort -> lastSort + 100
                            else -> oldSort
                        }
                        lastSort = newSort

                        // Only rows whose sort changed are saved, each with its own awaited
                        // request.
                        if (newSort != oldSort) {
                            // The payload is rebuilt from the row's own fields, renaming
                            // snake_case keys to camelCase.
                            val store = DataResultDynamic()
                            store.setString(item.getString(null, "name"), "name")
                            store.setString(item.getString(null, "short_name"), "short_name")
                            store.setString(item.getString(null, "description"), "description")
                            store.setString(item.getString(null, "vendor_code"), "vendorCode")
                            store.setDouble(item.getDouble(null, "price"), "price")
                            store.setDouble(item.getDouble(null, "retail_price"), "retailPrice")
                            // Only the logo of the first image is carried; with no images the logo
                            // key is left unset.
                            item.getItemsArray("{index}", null, true, "images").getOrNull(0)?.getString(null, "logo")?.let { img ->
                                store.setString(img, "logo")
                            }
                            // available_status defaults to 1 when absent, while the other copied
                            // fields default to null.
                            store.setInteger(item.getInteger(1, "available_status"), "availableStatus")
                            store.setInteger(item.getInteger(null, "quantity_limit_for_sale"), "quantityLimitForSale")
                            store.setInteger(item.getInteger(null, "quantity_limit_for_sale_global"), "quantityLimitForSaleGlobal")
                            store.setString(item.getString(null, "availability_date_from"), "availabilityDateFrom")
                            store.setString(item.getString(null, "availability_date_to"), "availabilityDateTo")
                            store.setJSONArray(item.getArray("store_catalog") ?: JSONArray(), "storeCatalog")

                            // The new sort is stored per category inside storeCatalog. Only the
                            // entry whose id equals categoryId changes, so with no matching entry
                            // the goods are sent without a new sort.
                            store.itterate("storeCatalog") {
                                if (it.getInteger(null, "id") == categoryId) {
                                    it.setInteger(newSort, "sort")
                                }
                            }

                            val goodsId = item.getInteger(0, "id")
                            store.setInteger(marketId, "store")

                            // Args spreads goodsId (0 when missing) and the payload as the
                            // request's arguments.
                            sendAsync(api, *Args(goodsId, store)).await()
                        }
                    }

                } else if (folders.contains(item.subtype)) {
                    val api = getApi().marketApi.editCategory

                    // Folders and categories are ranked together: all folders first, then all
                    // categories, each group in its new list order. Because the computed sorts
                    // strictly ascend, every folder gets a lower sort than every category.
                    val list = ArrayList<DataResultDynamic.DataItemDynamic>()
                    it.newList.forEach {
                        if (it is DataResultDynamic.DataItemDynamic && it.subtype == "SubtypeFolderRequestMarketShowcaseV2") {
                            list.add(it)
                        }
                    }
                    it.newList.forEach {
                        if (it is DataResultDynamic.DataItemDynamic && it.subtype == "SubtypeCategoryRequestMarketShowcaseV2") {
                            list.add(it)
                        }
                    }

                    var last = 0

                    val sorts: List<Int> = list.map { i -> i.getInteger(0, "sort") }

                    list.forEachIndexed { index, item ->
                        val oldSort = item.getInteger(0, "sort")
                        val pos = index
                        // The renumbering rule is the same as for goods, applied to the combined
                        // list; index serves as pos because this list holds no spacers.
                        val newSort = when {
                            sorts.getOrNull(pos + 1)?.let { it < oldSort } == true -> {
                                val mainSort: Int = sorts.getOrNull(pos + 1)!!
                                if (mainSort - 2 > last) (mainSort + last) / 2 else last + 100
                            }

                            oldSort <= last -> last + 100
                            else -> oldSort
                        }
                        last = newSort

                        if (newSort != oldSort) {
                            // Sends the market id, item id, name, type, categoryId from above,
                            // background colour and the new sort, with a final null argument.
                            sendAsync(
                                    api,
                                    *Args(
                                            marketId,
                                            item.getString(null, "id"),
                                            item.getString(null, "name"),
                                            item.getString(null, "type"),
                                            categoryId,
                                            item.getString(null, "bg_color"),
                                            newSort,
                                            null
                                    )
                            ).await()
                        }
                    }
                } else {
                    // A dragged subtype that is neither goods nor in folders is undone instead of
                    // saved.
                    listView.setAdapterHard(it.oldList)
                    hideProgress()
                    return@launch
                }

                // requestUpdate is reached only after every changed row's request has been
                // awaited.
                listView.requestUpdate()
                hideProgress()
            }
        }
    }

    /**
     * Subtypes routed to the folder/category branch of the drop handler; goods have their own
     * branch.
     */
    val folders = arrayListOf(
            "SubtypeCategoryRequestMarketShowcaseV2",
            "SubtypeFolderRequestMarketShowcaseV2"
    )

    /**
     * Each show* builder returns a new screen view for the market and passes a null id straight
     * through to the screen.
     */
    override fun showMarketPersonalEditCategory(context: Context, marketId: Int, categoryId: Int?, map: HashMap<String, Any>?): View {
        return UIScreenMarketPersonalEditCategory(context, marketId, categoryId, map)
    }

    override fun showMarketPersonalEditFolder(context: Context, marketId: Int, categoryId: Int?, map: HashMap<String, Any>?): View {
        return UIScreenMarketPersonalEditFolder(context, marketId, categoryId, map)
    }

    override fun showMarketPersonalEditGoods(context: Context, marketId: Int, goodsId: Int?, map: HashMap<String, Any>?): View {
        return UIScreenMarketPersonalEditGoods(context, marketId, goodsId, map)
    }

    /**
     * Opens a two-column picker of personal stores and hands the chosen store to callback.
     */
    override fun showMarketPersonalStoresDialog(context: Context, callback: (market: DataResultDynamic) -> Unit) {
        BaseUIScreenMarkets.registerMarketItem()

        DialogRequestList(context).apply {
            setTitle(getStr("store_selection"))
            listView.setGrid(2)
            // Every loaded row is retyped to the market subtype and given grid padding, whatever
            // subtype the list returned.
            listView.setCustomGetListFunction { type, array ->
                @Suppress("UNCHECKED_CAST")
                (type.getList(*array).apply {
                    forEach {
                        if (it is DataResultDynamic.DataItemDynamic) {
                            it.subtype = "SubtypeMarketRequestMarketShowcaseV2"
                            it.itemOffset = AppConst.GridPadding1
                        }
                    }
                })
            }
            // The dialog hides on any click, but callback fires only when the clicked data is a
            // DataResultDynamic.
            listView.setOnItemClick { view, position, data ->
                if (data is DataResultDynamic) {
                    callback(data)
                }
                this.hide()
            }
            // Loads getPersonalStore with empty arguments and a DataItemNoDataFix row built from
            // the nothing_found string.
            setDataFiltered(getApi().personalStoreApi.getPersonalStore, Request.EmptyArgs, Dimens.d400, true, DataItemNoDataFix(getStr("nothing_found")))
            show()
        }
    }

    /**
     * Time in ms of the last drag vibration; it lives on the loader, so every list this instance
     * sets up shares the throttle.
     */
    var lastVibrate = 0L

}

/*
 * A screen for editing a store's catalogue list, which is held as the "storeCatalog" JSON array
 * inside the data passed in. listCatalogues is rebuilt from that array on every update, with an
 * "add" title row appended last. The same list object backs the recycler, so any change must be
 * followed by a refresh. Swiping deletes the matching array element by index. Tapping the title
 * row opens a category dialog and appends a new entry. A row's spinner action reopens the dialog
 * to change that row's category in place.
 */
package com.session.marketpersonal.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.session.core.data.DataItemBigTitle
import com.session.core.dialog.DialogRequestList
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.interfaces.getApi
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.PaintsSessia
import com.session.marketpersonal.MarketPersonalIcons
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.jsonobj.JSONArray
import com.garraria.jsonobj.JSONObject
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import java.util.Locale

@SuppressLint("ResourceType")
class UIPageMarketPersonaGoodsCatalogue(context: Context, private val data: DataResultDynamic) : BaseScreen(context) {

    /**
     * When the store id is null, tapping the add row does nothing.
     */
    private val storeId = data.getInteger(null, "store")
    private val listCatalogues = ArrayList<Any>()
    private val listView = UIArrayRecycle(context).apply {
        id = 2
        // The title row cannot be swiped away; only data rows can be deleted.
        setSwipeToDeleteListener({ !(it is DataItemBigTitle) }, { item, ind ->
            (item as? DataResultDynamic.DataItemDynamic)?.let { item ->
                try {
                    // The row's position in listCatalogues is used as the array index. If the item
                    // is not found, indexOf gives -1 and removeObj keeps every object.
                    val delInd = listCatalogues.indexOf(item)
                    data.getArray("storeCatalog")?.let { arr ->
                        val arrNew = removeObj(arr, delInd)
                        // The filtered copy replaces the stored array, and the list is then
                        // rebuilt from it.
                        data.setJSONArray(arrNew, "storeCatalog")
                    }
                    updateListCatalogues()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        })

        setAdapter(listCatalogues)
        setOnItemClick { _, _, item ->
            if (item is DataItemBigTitle){
                storeId?.let { storeId ->
                    val itemAddedCatalogue = DataResultDynamic.DataItemDynamic().apply {
                        // A new entry starts with sort 0; its id and name come from the dialog
                        // selection.
                        setInteger(0, "sort")
                    }
                    showCategorySelectorDialog(itemAddedCatalogue) {
                        // The item is serialised and re-parsed, so the array receives a separate
                        // JSONObject that already holds the chosen id and name.
                        data.getArray("storeCatalog")?.put(JSONObject(itemAddedCatalogue.toString()))
                        updateListCatalogues()
                    }
                }
            }
        }
        setActionListener("UIScreenMarketPersonalEditGoodsActionItemSpinnerCategoryClicked") { _, _, item ->
            (item as? DataResultDynamic.DataItemDynamic)?.let { showCategorySelectorDialog(it) }
        }
        setActionListener("UIScreenMarketPersonalEditGoodsActionItemEditorSortChanged"){_,_,_->

        }
    }

    init {
        // The list is filled before the views are added; the adapter already holds this same list
        // object.
        updateListCatalogues()

        addView(TextView(context).apply {
            id = 1
            text = getStr("pm_directory_section_title").uppercase(Locale.getDefault())
            PaintsSessia.SetAccent(this, 16)
        }, LPR.createWrap().margins(Dimens.d16, Dimens.d16).get())

        addView(TextView(context).apply {
            text = getStr("pm_sorting_title").uppercase(Locale.getDefault())
            PaintsSessia.SetAccent(this, 16)
        }, LPR.createWrap().right().margins(0, Dimens.d16, Dimens.d16, 0).get())

        // below(1) anchors the list under the section title, whose id is 1.
        addView(listView, LPR.create().below(1).marginTop(Dimens.d4).get())
    }

    // Copies every JSONObject except the one at index [delete]
    private fun removeObj(oldArr: JSONArray, delete: Int): JSONArray {
        val newArr = JSONArray()
        val size = oldArr.length()

        // For example, with size 3 and delete 1, the objects at indices 0 and 2 are kept. Entries
        // that are not JSONObjects are dropped as well.
        if (size > 0) {
            for (i in 0 until size) {
                if (i != delete) {
                    val obj = (oldArr.get(i) as? JSONObject) ?: continue
                    newArr.put(obj)
                }
            }
        }
        return newArr
    }

    private fun showCategorySelectorDialog(item: DataResultDynamic.DataItemDynamic, onPost: (() -> Unit)? = null) {
        DialogRequestList(context).apply {
            setTitle(getStr("screen_pm_folder_spinner_category_hint"))
            setData(getApi().marketApi.getMarketShowcaseCategoriesTree(), Args(storeId), Dimens.d400, true)
            listView.setHasFirstUpdate(false)
            listView.setOnItemClick { _, pos, selected ->
                (selected as? DataResultDynamic.DataItemDynamic)?.let { dataItem ->
                    item.setInteger(dataItem.id, "id")
                    item.setString(dataItem.getString("", "name"), "name")
                    this@UIPageMarketPersonaGoodsCatalogue.listView.refresh()
                }
                // onPost runs on every click in the dialog list, even when the clicked entry is
                // not a DataItemDynamic, and the dialog is then hidden.
                onPost?.invoke()
                hide()
            }
            show()
        }
    }

    internal fun updateListCatalogues() {
        // The list is cleared and refilled in place rather than replaced, because the adapter
        // keeps a reference to this object.
        listCatalogues.clear()

        listCatalogues.apply {
            addAll(data.createList(
                    "id", "storeCatalog",
                    "SubtypeItemMarketPersonalCatalogue"
            ))

            // The add title row is always placed last, so the data rows come first in array order.
            add(DataItemBigTitle(CharsStyler.create()
                    .append(getStr("screen_pm_add_title").uppercase(Locale.getDefault()), -7182620)
                    .append("   ")
                    .append(DrawableUtils.Icon(MarketPersonalIcons.img_circle_add_accent, Dimens.d22, Dimens.d22, Dimens.d2)).get(),
                    -1
            ))
        }
        listView.refresh()
    }
}

/*
 * Shows a screen for creating or editing one goods item of a personal store. A single
 * DataResultDynamic (dataGoods) holds the item's fields. The screen fills it before showing
 * anything, and the three pages behind the segment tabs read and write that same object. In edit
 * mode the getGoods result is copied in, with snake_case keys renamed to camelCase. In create mode
 * the currency comes from cached store data and the catalogue entry comes from the categories
 * tree. Page 0 is first shown inside the request callback, and the save button sends dataGoods to
 * createGoods or updateGoods, then fires a back event.
 */
package com.session.marketpersonal.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import com.session.core.AppConst
import com.session.core.Events
import com.session.core.components.setRequest
import com.session.core.data.DataItemSegment
import com.session.core.data.ISelectSegment
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.ui.UIItemSegment
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIButtonMigration
import com.garraria.Dimens
import com.garraria.EventsUtils
import com.garraria.jsonobj.JSONArray
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

/**
 * A null goodsId puts the screen in create mode, which affects the save request, title and URL.
 * From createParams only the "toFolder" and "sort" keys are read, and only when they hold Int
 * values.
 */
@SuppressLint("ResourceType")
class UIScreenMarketPersonalEditGoods(context: Context, private val storeId: Int, private val goodsId: Int? = null, private val createParams: HashMap<String, Any>? = null) :
    BaseScreen(context) {

    companion object {
        const val SubtypeItemMarketPersonalCatalogue = "SubtypeItemMarketPersonalCatalogue"
        const val ActionItemEditorSortChanged = "UIScreenMarketPersonalEditGoodsActionItemEditorSortChanged"
        const val ActionItemSpinnerCategoryClicked = "UIScreenMarketPersonalEditGoodsActionItemSpinnerCategoryClicked"
        init {
            // These run once, when the companion is initialized. They register view factories
            // under two subtype strings: the categories tree request name gets a folder header,
            // and the catalogue subtype gets a catalogue item.
            ListVisualizer.Register(api.marketApi.marketShowcaseCategoriesTree.name){context ->
                UIItemFolderHeader(context)
            }
            ListVisualizer.Register(SubtypeItemMarketPersonalCatalogue){
                UIItemMarketPersonalCatalogue(it)
            }
        }
    }

    private var currency: String? = null

    /**
     * The same instance is passed to every page and to the save request, so page edits reach the
     * saved data without copying. The store id is set under "store" at construction.
     */
    private var dataGoods = DataResultDynamic().apply {
        setInteger(storeId,"store")
    }

    /**
     * Ids 1, 2 and 3 on the tabs, container and save button are what the below/above layout rules
     * in init refer to.
     */
    private val tabs = UIItemSegment(context).also {
        it.id = 1
        it.setSideMargin(Dimens.d16)
        it.setBackgroundColor(Color.WHITE)
        it.setData(0,
            DataItemSegment(
                items = arrayOf(
                    getStr("screen_pm_description_title"),
                    getStr("catalog"),
                    getStr("options")
                ),
                onSelect = object : ISelectSegment {
                    // isUserData is ignored, so a selection made from code swaps the page just
                    // like a tap does.
                    override fun onSelect(position: Int, isUserData: Boolean, data: DataItemSegment) {
                        getPageFromStack(position)
                    }
                }
            ).apply {
                isAccentColors = true
            })
    }

    /**
     * There is one slot per segment item, and positions 0 to 2 map to description, catalogue and
     * options.
     */
    private val pageStack = arrayOfNulls<BaseScreen>(3)

    private val container = LinearLayout(context).also {
        it.id = 2
    }

    private val buttonSave = UIButtonMigration(context).also {
        it.id = 3
        it.setText(getStr("save"))
        it.click {
            // In create mode Args carries a null goodsId next to dataGoods. The trailing block
            // fires Events.requestBack to leave the screen.
            showProgress(if (goodsId == null) api.marketApi.createGoods else api.marketApi.updateGoods, Args(goodsId, dataGoods)){
                EventsUtils.Event(Events.requestBack)
            }
        }
    }

    init {
        setBackgroundColor(Color.WHITE)

        if (goodsId != null) {
            setRequest(api.marketApi.getGoods, Args(goodsId)) {
                // Only the entry in "items" whose id equals goodsId is used. If none matches,
                // dataGoods keeps just the store id, and page 0 is still shown.
                it.searchItem("items", DataResultDynamic.ItemFilter { data, _ ->
                    data.getInteger(null, "id") == goodsId
                })?.let {
                    // Currency is taken from the nested store object, so in edit mode the cache
                    // lookup used for create mode is skipped.
                    currency = it.getString(null, "store","currency")
                    dataGoods.setString(it.getString(null, "name"),"name")
                    dataGoods.setString(it.getString(null, "short_name"),"shortName")
                    dataGoods.setString(it.getString(null, "description"),"description")
                    dataGoods.setString(it.getString(null, "vendor_code"),"vendorCode")
                    dataGoods.setDouble(it.getDouble(null, "price"),"price")
                    dataGoods.setDouble(it.getDouble(null, "retail_price"),"retailPrice")
                    // the first image becomes the logo
                    it.getItemsArray("{index}", null, true, "images","{index}").firstOrNull()?.let { data ->
                        data.getString(null, "path")?.let {
                            dataGoods.setString(it,"logo")
                        }
                    }
                    // A missing available_status becomes 1, the same default that create mode
                    // sets.
                    dataGoods.setInteger(it.getInteger(1, "available_status"),"availableStatus")
                    dataGoods.setInteger(it.getInteger(null, "quantity_limit_for_sale"),"quantityLimitForSale")
                    dataGoods.setInteger(it.getInteger(null, "quantity_limit_for_sale_global"),"quantityLimitForSaleGlobal")
                    dataGoods.setString(it.getString(null, "availability_date_from"),"availabilityDateFrom")
                    dataGoods.setString(it.getString(null, "availability_date_to"),"availabilityDateTo")
                    // A missing store_catalog becomes an empty array, so pages always receive an
                    // array.
                    dataGoods.setJSONArray(it.getArray("store_catalog") ?: JSONArray(),"storeCatalog")
                    // The boolean is stored as an integer: true gives 1, false or absent gives 0.
                    dataGoods.setInteger(if (it.getBoolean(false, "is_recommended")){
                        1
                    }else {
                        0
                    },"isRecommended")
                }
                getPageFromStack(0)
            }
        } else {
            // The single-store edit cache for storeId is tried first. Then the cached personal
            // store list is searched for the same id. The result is null if neither has it.
            currency = api.personalStoreApi.editPersonalStoreById.getCacheData(storeId)?.getString(null, "currency") ?: api.personalStoreApi.getPersonalStore.cacheData?.searchItem("items", DataResultDynamic.ItemFilter { data, _ ->
                data.getInteger(null, "id") == storeId
            })?.getString(null, "currency")
            setRequest(api.marketApi.marketShowcaseCategoriesTree, Args(storeId)) { result ->
                dataGoods.setInteger(1,"availableStatus")
                // A non-Int value, such as a String, turns into null here and falls back to the
                // first category.
                val toFolder = (createParams?.get("toFolder") as? Int)
                // without a target folder the first category is taken
                dataGoods.setJSONArray(JSONArray().apply {
                    // For example, toFolder = 5 keeps only the category with id 5. If no category
                    // has that id, storeCatalog stays an empty array.
                    result.searchItem("items", DataResultDynamic.ItemFilter { data, _ ->
                        toFolder == null || data.getInteger(null, "id") == toFolder
                    })?.let {
                        put(DataResultDynamic().apply {
                            setInteger(it.getInteger(0,"id"),"id")
                            setString(it.getString(null, "name"),"name")
                            // sort is stored as null when createParams lacks an Int under "sort".
                            setInteger((createParams?.get("sort") as? Int),"sort")
                            checkJSONCommit()
                        }.getBodyJson())
                    }
                },"storeCatalog")
                getPageFromStack(0)
            }
        }

        // Tabs sit at the top, the button is pinned to the bottom, and the container fills the
        // space between them by id.
        addView(tabs, LPR.createMW().get())
        addView(buttonSave, LPR.create(AppConst.HeightButton).bottom().get())
        addView(container, LPR.create().below(tabs.id).above(buttonSave.id).get())
    }

    // pages are created on first selection and kept for reuse
    private fun getPageFromStack(position: Int){
        if (position > 2)
            return
        if (pageStack.getOrNull(position) == null){
            pageStack[position] = when(position){
                // Pages get currency when they are constructed. A page created before the request
                // callback sets currency keeps the value it had at that moment.
                0 -> UIPageMarketPersonalGoodsDescription(context,dataGoods, currency)
                1 -> UIPageMarketPersonaGoodsCatalogue(context,dataGoods)
                2 -> UIPageMarketPersonaGoodsOptions(context,dataGoods, currency)
                else -> null
            }
        }
        // Clearing first keeps one page visible at a time. A cached page is re-added as the same
        // instance, so its state survives tab switches.
        container.removeAllViews()
        if (pageStack.getOrNull(position) != null){
            container.addView(pageStack[position]!!)
        }
    }

    override fun getTitle(): CharSequence? {
        return getStr(if(goodsId == null){
            "screen_pm_goods_create_title"
        } else {
            "screen_pm_goods_edit_title"
        })
    }

    /**
     * The edit URL adds the goods id after the store id, and the create URL ends at "goods".
     */
    override fun getInAppUrl(): String {
        return if(goodsId != null){
            "/marketpersonal/${storeId}/goods/${goodsId}"
        } else {
            "/marketpersonal/${storeId}/goods"
        }
    }
}

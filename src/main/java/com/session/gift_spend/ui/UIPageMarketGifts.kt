/*
 * Shows a market's gifts in a two-column grid loaded from GetMarketPersonalStoreGifts for
 * marketId. Every loaded item is given a private subtype that the companion maps to UIItemGift,
 * along with the current edit-mode flag. Edit mode belongs to an IScreenStore ancestor, which is
 * found by walking up the view tree and cached until detach. Toggling edit mode from the toolbar
 * icon reloads the adapter so the list function runs again. Taps open either the add-gift URL or a
 * kick URL.
 */
package com.session.gift_spend.ui

import android.content.Context
import com.session.core.AppConst
import com.session.core.runUrl
import com.session.core.extensions.getStr
import com.session.core.interfaces.IMarketHelper.IScreenStore
import com.session.core.interfaces.api
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.utils.ViewHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

class UIPageMarketGifts(context: Context, private val marketId: Int): BaseScreen(context) {
    private val offset = AppConst.GridPadding2
    /**
     * This single instance is appended on every edit-mode load, and the click handler recognises
     * it by this subtype.
     */
    private val addGiftItem = DataResultDynamic.DataItemDynamic().also {
            it.subtype = "SubtypeAddItemRequestMarketShowcaseV2"
            it.setItemOffset(offset)
    }
    private val listView = getUIRecycle(this).also {
        it.setGrid(2)
        it.setData(api.marketGiftApi.GetMarketPersonalStoreGifts, marketId)
        // Marks each loaded gift for this screen; in edit mode an add-item cell is appended
        it.setCustomGetListFunction {request, params ->
            request.getList(*params).toMutableList().also { items ->
                items.forEach {
                    // Entries of other types pass through unchanged.
                    if(it is DataResultDynamic.DataItemDynamic){
                        it.setItemOffset(offset)
                        it.subtype = subtypeItemGift
                        // The flag is copied into each item only during a load, so after a toggle
                        // it changes only when the list reloads.
                        it.setBoolean(isEditMode(), "isEditMode")
                    }
                }
                if(isEditMode()){
                    items.add(addGiftItem)
                }
            }
        }

        it.setOnItemClick { view, position, item ->
            if(item is DataResultDynamic.DataItemDynamic){
                // Only the add cell opens the add-gift page; every other item opens
                // "/kick/{id}/get".
                if(item.subtype == "SubtypeAddItemRequestMarketShowcaseV2"){
                    "/market/$marketId/gift".runUrl()
                }else{
                    "/kick/${item.id}/get".runUrl()
                }
            }
        }
    }
    /**
     * Stays null until a lookup succeeds. A failed search is not cached, so it is repeated on each
     * call.
     */
    private var _iScreenStore : IScreenStore? = null
    private fun getIScreenStore() : IScreenStore? {
        return (_iScreenStore?: ViewHelper.SearchParent(IScreenStore::class.java, this)?.also { _iScreenStore = it })
    }
    private fun isEditMode() : Boolean{
        // With no IScreenStore ancestor, the screen is never in edit mode.
        return getIScreenStore()?.isEditMode == true
    }
    private fun applyEditMode(value : Boolean){
        getIScreenStore()?.setEditMode(value)
        // A reload is needed because the per-item flag and the add cell are set only inside the
        // list function.
        listView.reloadAdapter()
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        val iStore = getIScreenStore()
        // The icon appears only when the store is editable. It shows "edit_on" while not editing,
        // and tapping it flips the mode.
        return if (iStore?.isEditable == true) arrayListOf(DataShellIcon((if(!isEditMode()) "ic_action_edit_on_png" else "ic_action_edit_off_png"), { applyEditMode(!isEditMode()) })) else null
    }
    override fun getTitle(): CharSequence {
        return getStr("kiki")
    }
    override fun getInAppUrl(): String {
        return "/market/$marketId/gifts"
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the cache makes the next attach search again, in case the screen gets a
        // different ancestor.
        _iScreenStore = null
    }

    companion object {
        private const val subtypeItemGift = "UIPageMarketGifts_subtypeItemGift"
        /**
         * Runs when the class is initialised, so the subtype is mapped before any screen's list
         * can render items with it.
         */
        init {
            ListVisualizer.Register(subtypeItemGift, ::UIItemGift)
        }
    }
}

package com.session.core.interfaces

import android.content.Context
import com.garraria.updater.DataResultDynamic

/**
 * Stores and their goods, as other modules reach them.
 */
interface IMarketHelper {
    companion object {
        /**
         * Id of the store that sells stickers (bought at once, without a basket); null while it
         * is not known.
         */
        @JvmStatic
        var marketStickers: Int? = null
    }

    /**
     * Lets the user pick one of the store's goods.
     */
    fun pickProduct(context: Context, marketId: Int, callback: (DataResultDynamic.DataItemDynamic) -> Unit)

    /**
     * The list item of the user's friends who bought in the store: the cached one at once, and
     * the loaded one later through [callback].
     */
    fun findFriendsItemByStore(storeId: Int, callback: (Any?) -> Unit): Any?

    fun showMarketCategoryDialog(context: Context, callback: (DataResultDynamic.DataItemDynamic) -> Unit)

    /**
     * A store screen, as the screens opened over it see it.
     */
    interface IScreenStore {
        val isEditMode: Boolean
        val isEditable: Boolean

        fun setEditMode(isEditMode: Boolean)

        /** Turns to the store's basket (animated when [isShow]). */
        fun showBasket(isShow: Boolean)
    }
}

package com.session.market.ui.store.main

/**
 * The store screen as its pages (showcase, basket) see it.
 */
interface IStoreScreenHost {
    /** The store is shown as its owner edits it, not as buyers see it. */
    val isEditMode: Boolean

    /** The user may edit the store. */
    val isEditable: Boolean

    /** The header is collapsed. */
    val isMinState: Boolean

    fun setEditMode(isEditMode: Boolean)

    /** Turns to the basket page (animated when [isShow]). */
    fun showBasket(isShow: Boolean)

    /** Redraws the header; [hasCache]: the showcase shows data. */
    fun invalidateHeader(hasCache: Boolean)
}

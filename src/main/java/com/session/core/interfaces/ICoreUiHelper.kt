package com.session.core.interfaces

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import com.garraria.Dimens
import com.garraria.updater.IListRequest
import java.util.Date

/**
 * Shared list items and drawers of the core UI module.
 */
interface ICoreUiHelper {
    companion object {
        /**
         * Top offset of a no-data badge item in a list without a header.
         */
        val defaultTopOffsetOfDataItemNoDataTextBadge: Int get() = Dimens.d50
    }

    fun createIsOnlineDrawer(): IIsOnlineDrawer

    /**
     * A no-data list item: a badge image [badge] px from the top, the title [text] and the
     * message [subText]; [listener] makes it clickable.
     */
    fun createDataItemNoDataTextBadge(
        text: String?,
        subText: String?,
        badge: Int = defaultTopOffsetOfDataItemNoDataTextBadge,
        listener: View.OnClickListener? = null
    ): IListRequest.DataItem

    /**
     * Draws a user's online mark (or last-seen time) over an avatar.
     */
    interface IIsOnlineDrawer {
        fun draw(canvas: Canvas, view: View?, rect: Rect?, alpha: Float?)

        fun setData(time: Date?, timeString: String?, isOnlineValue: Boolean?)
    }
}

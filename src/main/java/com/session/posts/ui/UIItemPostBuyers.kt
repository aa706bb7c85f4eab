package com.session.posts.ui

import android.content.Context
import com.session.core.ui.UIItemSmall
import com.garraria.updater.ListVisualizer

/**
 * The buyers of a post's order as a row of a list (see SmallDrawerPostBuyers).
 */
class UIItemPostBuyers(context: Context) : UIItemSmall(context), ListVisualizer.DataView<DataItemPostBuyers> {

    private val drawer = SmallDrawerPostBuyers(this)

    override fun setData(position: Int, data: DataItemPostBuyers) {
        drawer.setData(data.orderId)
        setData(true, null, null, null, arrayListOf(DataItemSmall().apply { dataItemSmallDrawer = drawer }), true)
    }
}

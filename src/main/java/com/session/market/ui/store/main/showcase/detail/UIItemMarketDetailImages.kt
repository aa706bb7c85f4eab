/*
 * Shows the pictures in a sideways list whose adapter is replaced on each bind. The list's size is
 * three quarters of the display width, e.g. 810 for a width of 1080, matching the 4:3 layout of
 * each picture.
 */
package com.session.market.ui.store.main.showcase.detail

import android.content.Context
import com.session.core.extensions.getDisplayWidth
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

/**
 * The goods' pictures side by side, each the width of the screen.
 */
class UIItemMarketDetailImages(context: Context) : BaseViewItem<DataItemMarketDetailImages>(context) {
    private val list = UIArrayRecycle(context).apply {
        setHorizontal(true)
    }

    init {
        addView(list, LPR.create(getDisplayWidth() * 3 / 4).get())
    }

    override fun setData(data: DataItemMarketDetailImages) {
        list.setAdapter(data.images)
    }
}

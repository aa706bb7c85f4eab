/*
 * Selector row for a DataCountrySelector: a UIItemCountry view across the width, next to a
 * fixed-size arrow image pinned right and centered vertically. setData shows only data.country and
 * always passes 0 as the first argument.
 */
package com.session.core.dialog

import android.content.Context
import com.session.core.R
import com.session.core.ui.UIItemCountry
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.ui.ImageLayout
import com.garraria.updater.BaseViewItem

class UIItemCountrySelector(context: Context):
    BaseViewItem<DataCountrySelector>(context) {

    private val ui = UIItemCountry(context)
    private val image = ImageLayout(context).apply {
        Set(R.drawable.ic_spinner_accent_arrow, false)
    }

    init {
        addView(ui, LPR.createMW().margins(Dimens.d16, 0, Dimens.d45).get())
        addView(image, LPR.create(Dimens.d20, Dimens.d30).centerV().right().marginRight(Dimens.d25).get())
    }

    override fun setData(data: DataCountrySelector) {
       ui.setData(0, data.country)
    }

}

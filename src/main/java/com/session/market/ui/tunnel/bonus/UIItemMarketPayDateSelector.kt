/*
 * Shows the chosen pay date in a gray-form spinner with a hint. The spinner neither takes clicks
 * nor focus, so taps reach the row, whose click opens the choice.
 */
package com.session.market.ui.tunnel.bonus

import android.content.Context
import android.graphics.Color
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.core.ui.UISpinner
import com.session.market.data.DataItemMarketPayDateSelector
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

/**
 * The row of the date the order is paid on; a tap opens the choice (the screen's item click).
 */
class UIItemMarketPayDateSelector(context: Context) : BaseViewItem<DataItemMarketPayDateSelector>(context) {
    private val spinner = UISpinner(context).apply {
        setupTheme(UIEditor.Theme.GRAYFORM)
        setHintText(getStr("screen_store_bonus_item_pay_date_spinner_hint"))
        isClickable = false
        isFocusable = false
    }

    init {
        setBackgroundColor(Color.WHITE)
        addView(spinner, LPR.createMW().margins(Dimens.d16, Dimens.d8, Dimens.d16, Dimens.d8).get())
    }

    override fun setData(data: DataItemMarketPayDateSelector) {
        // An index outside the list, such as a negative one, gives empty text instead of throwing.
        spinner.setText(data.list.getOrNull(data.index) ?: "")
    }
}

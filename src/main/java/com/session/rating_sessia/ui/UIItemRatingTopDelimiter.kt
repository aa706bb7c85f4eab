package com.session.rating_sessia.ui

import android.content.Context
import android.view.View
import com.garraria.Dimens
import com.garraria.updater.BaseViewItem

/**
 * A thin line between the top of the rating screen and its history.
 */
class UIItemRatingTopDelimiter(context: Context) : BaseViewItem<DataItemRatingTopDelimiter>(context) {
    init {
        addView(View(context).apply { setBackgroundColor(0xFFE5E5E5.toInt()) },
            LayoutParams(LayoutParams.MATCH_PARENT, Dimens.d1).apply {
                setMargins(Dimens.d16, Dimens.d8, Dimens.d16, Dimens.d8)
            })
    }

    override fun setData(data: DataItemRatingTopDelimiter) {}
}

/*
 * A 32-dp spinner centred in a row with vertical margins. There is nothing to bind; the row's
 * presence alone shows that the history is loading.
 */
package com.session.rating_sessia.ui

import android.content.Context
import android.widget.ProgressBar
import com.garraria.Dimens
import com.garraria.updater.BaseViewItem

/**
 * A spinner row shown while the rating history loads.
 */
class UIItemRatingTypeSumProgress(context: Context) : BaseViewItem<DataItemRatingTypeSumProgress>(context) {
    init {
        addView(ProgressBar(context), LayoutParams(Dimens.d32, Dimens.d32).apply {
            addRule(CENTER_HORIZONTAL)
            setMargins(0, Dimens.d16, 0, Dimens.d16)
        })
    }

    override fun setData(data: DataItemRatingTypeSumProgress) {}
}

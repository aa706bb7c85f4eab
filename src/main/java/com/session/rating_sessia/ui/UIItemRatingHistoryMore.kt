package com.session.rating_sessia.ui

import android.content.Context
import android.widget.TextView
import com.session.core.utils.PaintsSessia
import com.garraria.AppResources
import com.garraria.Dimens
import com.garraria.EventsUtils
import com.garraria.updater.BaseViewItem

/**
 * The "more" row under a rating history group: a tap sends eventToggle with the group's id, and
 * the screen shows or hides the group's entries.
 */
class UIItemRatingHistoryMore(context: Context) : BaseViewItem<DataItemRatingHistoryMore>(context) {
    companion object {
        @JvmField
        val eventToggle = EventsUtils.Id("UIItemRatingHistoryMore_eventToggle")
    }

    private val text = TextView(context).apply {
        PaintsSessia.SetAccent(this, 14)
        setPadding(Dimens.d16, Dimens.d8, Dimens.d16, Dimens.d8)
        text = AppResources.getStr("more")
    }

    init {
        addView(text, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    override fun setData(data: DataItemRatingHistoryMore) {
        setPadding(0, 0, 0, if (data.isLastItem) Dimens.d16 else 0)
        setOnClickListener { EventsUtils.Event(eventToggle, data.typeSumId) }
    }
}

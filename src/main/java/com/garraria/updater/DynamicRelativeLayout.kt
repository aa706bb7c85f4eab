package com.garraria.updater

import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.garraria.Dimens

/**
 * A list row view for a DataItemDynamic with one text filling it. init sets the row up (after
 * textView is made), setData shows an item.
 */
abstract class DynamicRelativeLayout(context: Context) : RelativeLayout(context),
    ListVisualizer.DataView<DataResultDynamic.DataItemDynamic> {

    val textView: TextView = TextView(context).also {
        it.setPadding(Dimens.d16, Dimens.d10, Dimens.d16, Dimens.d10)
        addView(it, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    init {
        @Suppress("LeakingThis")
        init(context)
    }

    abstract fun init(context: Context)

    abstract fun setData(data: DataResultDynamic.DataItemDynamic)

    override fun setData(position: Int, data: DataResultDynamic.DataItemDynamic) = setData(data)
}

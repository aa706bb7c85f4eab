/*
 * A city list row for a dynamic result item: setData reads its "name" and "region" fields into two
 * stacked texts, left-aligned and centred vertically in the row.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

/**
 * A city row of the cities list: the city name, and its region under it when there is one.
 */
open class UIItemDynamicCity(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {
    private val textName = TextView(context).apply {
        Paints.SetText(this, "OpenSans-Regular.ttf", 16, Color.BLACK)
    }
    private val textRegion = TextView(context).apply {
        Paints.SetText(this, "OpenSans-Regular.ttf", 13, 0xFF999999.toInt())
    }

    init {
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        column.addView(textName)
        column.addView(textRegion)
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_VERTICAL)
            leftMargin = Dimens.d16
            rightMargin = Dimens.d16
        })
        // The row stays at least 50 tall whether or not the region shows.
        minimumHeight = Dimens.d50
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        textName.text = data.getString("", "name")
        val region = data.getString(null, "region")
        textRegion.text = region ?: ""
        // A null or empty region hides its text with GONE, so the name alone is centred instead of
        // leaving a blank line.
        textRegion.visibility = if (region.isNullOrEmpty()) GONE else VISIBLE
    }
}

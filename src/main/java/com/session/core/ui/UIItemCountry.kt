/*
 * A country list row. setData puts the name and the code, prefixed with a plus sign, into a
 * horizontal row. It loads the flag into a circular image through ImageLoader, or clears the image
 * when there is no icon.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.data.DataCountries
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.image.ImageLoader
import com.garraria.updater.BaseViewItem

/**
 * A country row: its flag, name and phone code.
 */
open class UIItemCountry(context: Context) : BaseViewItem<DataCountries.DataCountry>(context) {
    private val image = UICircleImage(context)
    private val textName = TextView(context).apply {
        Paints.SetText(this, "OpenSans-Regular.ttf", 16, Color.BLACK)
        setSingleLine()
    }
    private val textCode = TextView(context).apply {
        Paints.SetText(this, "OpenSans-Regular.ttf", 16, 0xFF999999.toInt())
    }

    init {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        row.addView(image, LinearLayout.LayoutParams(Dimens.d24, Dimens.d24).apply { rightMargin = Dimens.d10 })
        // Zero width with weight 1 gives the name all the space the flag and the code leave;
        // setSingleLine keeps a long name to one line.
        row.addView(textName, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(textCode, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, Dimens.d50))
    }

    override fun setData(data: DataCountries.DataCountry) {
        textName.text = data.name ?: ""
        // A code of 7 shows "+7"; a null code shows nothing.
        textCode.text = data.code?.let { "+$it" } ?: ""
        val icon = data.icon
        // Clearing on an empty icon keeps a recycled row from showing the previous country's flag.
        if (icon.isNullOrEmpty()) image.Clear() else ImageLoader.Load(image, icon)
    }
}

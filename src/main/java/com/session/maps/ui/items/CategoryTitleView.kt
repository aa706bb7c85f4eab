package com.session.maps.ui.items

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.DrawableUtils

/**
 * The name of the chosen category over the map, on its colour; a tap on it drops the choice.
 */
class CategoryTitleView(context: Context) : TextView(context) {

    init {
        gravity = Gravity.CENTER
        setPadding(Dimens.d16, Dimens.d10, Dimens.d16, Dimens.d10)
        PaintsSessia.SetText(this, 15, Color.WHITE)
    }

    fun setData(name: String, color: Int) {
        text = name
        background = DrawableUtils.Round(color, Dimens.f20)
    }
}

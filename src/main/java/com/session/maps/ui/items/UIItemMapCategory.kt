package com.session.maps.ui.items

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.ListVisualizer

/**
 * A category in the row under the map: its name on a chip with a dot of its colour.
 */
class UIItemMapCategory(context: Context) : TextView(context), ListVisualizer.DataView<DataResultDynamic.DataItemDynamic> {

    init {
        gravity = Gravity.CENTER
        setPadding(Dimens.d14, 0, Dimens.d14, 0)
        PaintsSessia.SetBlack(this, 14)
        background = DrawableUtils.Round(Color.WHITE, Dimens.f20)
    }

    override fun setData(position: Int, data: DataResultDynamic.DataItemDynamic) {
        text = data.getString("", "name")
        val color = data.getString(null, "color")?.let { try { Color.parseColor(it) } catch (_: Throwable) { null } } ?: Color.LTGRAY
        setCompoundDrawables(DrawableUtils.Round(color, Dimens.f5).apply { setBounds(0, 0, Dimens.d10, Dimens.d10) }, null, null, null)
        compoundDrawablePadding = Dimens.d8
    }

    companion object {
        /** The height of the row of categories. */
        val heightConst = Dimens.d40
    }
}

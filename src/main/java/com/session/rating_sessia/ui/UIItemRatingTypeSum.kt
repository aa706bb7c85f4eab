package com.session.rating_sessia.ui

import android.content.Context
import android.widget.TextView
import com.session.core.utils.FormatHelper
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.updater.BaseViewItem

/**
 * A rating history row: its name at the left and its points at the right (with a sign). The row
 * is indented by the item's "padding" (px) when it has one.
 */
class UIItemRatingTypeSum(context: Context) : BaseViewItem<DataItemRatingTypeSum>(context) {
    private val name = TextView(context).apply { PaintsSessia.SetBlack(this, 16) }
    private val sum = TextView(context).apply { PaintsSessia.SetAccent(this, 16) }

    init {
        sum.id = generateViewId()
        addView(sum, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_RIGHT)
            addRule(CENTER_VERTICAL)
        })
        addView(name, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(LEFT_OF, sum.id)
            addRule(CENTER_VERTICAL)
            rightMargin = Dimens.d8
        })
    }

    override fun setData(data: DataItemRatingTypeSum) {
        val item = data.data
        val padding = item.getInteger(Dimens.d16, "padding")
        setPadding(padding, Dimens.d10, padding, Dimens.d10)
        name.text = item.getString("", "name")
        val value = item.getDouble(null, "sum")
        sum.text = value?.let { (if (it > 0) "+" else "") + FormatHelper.getPrice(it) } ?: ""
    }
}

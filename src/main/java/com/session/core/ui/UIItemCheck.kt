/*
 * A list row that binds a DataItemCheck. setData shows the text, sets the UICheckBox to the item's
 * value, and remembers the id it last bound.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.data.DataItemCheck
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.updater.BaseViewItem

/**
 * A row with a text and a check box on the right showing the item's value.
 */
open class UIItemCheck(context: Context) : BaseViewItem<DataItemCheck>(context) {
    /**
     * The generated id lets the text be placed to the left of the check box.
     */
    private val checkBox = UICheckBox(context).apply { id = generateViewId() }
    private val text = TextView(context).apply {
        Paints.SetText(this, "OpenSans-Regular.ttf", 16, Color.BLACK)
    }
    private var boundId: Int? = null

    init {
        addView(checkBox, RelativeLayout.LayoutParams(Dimens.d22, Dimens.d22).apply {
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            addRule(RelativeLayout.CENTER_VERTICAL)
            rightMargin = Dimens.d16
        })
        addView(text, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.LEFT_OF, checkBox.id)
            addRule(RelativeLayout.CENTER_VERTICAL)
            leftMargin = Dimens.d16
            rightMargin = Dimens.d16
        })
        // A row with a short text is still at least 50 tall.
        minimumHeight = Dimens.d50
    }

    /**
     * The check animates only when the same item changes its value.
     */
    override fun setData(data: DataItemCheck) {
        text.text = data.text
        // A first bind (boundId null) or a recycled row bound to another id switches without
        // animation; binding the same id again animates.
        checkBox.setChecked(data.value, boundId == data.id)
        boundId = data.id
    }
}

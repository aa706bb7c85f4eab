/*
 * Lays out a padded row with a gray name at the left and a black, end-aligned value at the right,
 * both centred vertically. setData shows a null value as empty text.
 */
package com.session.moderate_receipt.post

import android.content.Context
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.shorts.LPR

/**
 * One row of the receipt: the name on the left and its value on the right.
 */
class UIItemNameValue(context: Context) : RelativeLayout(context) {
    private val textName = TextView(context).apply { PaintsSessia.SetGray(this, 14) }
    private val textValue = TextView(context).apply {
        PaintsSessia.SetBlack(this, 14)
        gravity = Gravity.END
    }

    init {
        setPadding(Dimens.d16, Dimens.d10, Dimens.d16, Dimens.d10)
        addView(textName, LPR.createWrap().centerV().get())
        // The value's left margin of 100 is measured from the row's left edge, since it is not
        // placed relative to the name.
        addView(textValue, LPR.createWrap().right().centerV().marginLeft(Dimens.d100).get())
    }

    fun setData(name: String, value: String?) {
        textName.text = name
        textValue.text = value.orEmpty()
    }
}

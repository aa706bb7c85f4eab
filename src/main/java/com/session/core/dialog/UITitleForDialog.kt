/*
 * Centered title text view for dialogs. Set applies size 18 and, for an empty title, keeps only
 * horizontal padding. setTextSize restyles through Paints.SetText only when the size changes;
 * since size starts at 0, the first real size is always applied.
 */
package com.session.core.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.widget.TextView
import com.garraria.Dimens
import com.garraria.Paints

internal class UITitleForDialog(context: Context) :
    TextView(context) {

    private var paintSelection: Paint? = null


    init {
        gravity = Gravity.CENTER
    }

    fun Set(strTitle: CharSequence) {
        setTextSize(18)
        text = strTitle

        if (strTitle.isEmpty())
            setPadding(Dimens.d30, 0, Dimens.d30, 0)
        else
            setPadding(Dimens.d30, Dimens.d16, Dimens.d30, Dimens.d10)

    }

    private var size = 0
    fun setTextSize(size: Int) {

        if (this.size != size)
            Paints.SetText(this, "OpenSans-SemiBold.ttf", size, Color.BLACK )

        this.size = size
    }

}

/*
 * A tappable text row: setData replaces the text and shows an empty line for null, and isClickable
 * lets the row receive taps for a click listener set by its user.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import com.garraria.Dimens
import com.garraria.Paints

/**
 * One line of a choice list (as in the photo source picker): a text, tappable.
 */
open class UIItemPickPhoto(context: Context) : RelativeLayout(context) {
    private val text = TextView(context).apply {
        Paints.SetText(this, "OpenSans-Regular.ttf", 16, Color.BLACK)
        // setSingleLine keeps long entries to one line.
        setSingleLine()
    }

    init {
        isClickable = true
        addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_VERTICAL)
            leftMargin = Dimens.d20
            rightMargin = Dimens.d20
        })
    }

    fun setData(text: CharSequence?) {
        this.text.text = text ?: ""
    }
}

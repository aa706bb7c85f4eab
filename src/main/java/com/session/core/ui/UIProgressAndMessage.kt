/*
 * Stacks a progress wheel and a message in the centre. setProgress and setMessage each show one
 * and hide the other, and the message starts hidden, so the wheel shows first.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.garraria.Dimens
import com.garraria.Paints

/**
 * Shows either a progress wheel or a message, centred.
 */
open class UIProgressAndMessage(context: Context) : RelativeLayout(context) {
    private val progress = ProgressBar(context)
    private val textMessage = TextView(context).apply {
        gravity = Gravity.CENTER
        Paints.SetText(this, "OpenSans-Regular.ttf", 16, Color.BLACK)
        visibility = View.GONE
    }

    init {
        addView(progress, LayoutParams(Dimens.d40, Dimens.d40).apply { addRule(CENTER_IN_PARENT) })
        addView(textMessage, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
            // Side margins keep the message text off the edges.
            leftMargin = Dimens.d16
            rightMargin = Dimens.d16
        })
    }

    fun setProgress() {
        progress.visibility = View.VISIBLE
        textMessage.visibility = View.GONE
    }

    fun setMessage(message: CharSequence?) {
        progress.visibility = View.GONE
        textMessage.visibility = View.VISIBLE
        // Null shows an empty message, still with the wheel hidden.
        textMessage.text = message ?: ""
    }
}

/*
 * Extension builders that append text rows to a DialogMessage and return it, so calls can be
 * chained. Both addTextView overloads go through the private addTextView, which creates a
 * font1-styled TextView, hands it to addCustomView and returns it for the caller to fill.
 * addTextLeftAndRight builds a two-column row and adds it the same way.
 */
package com.session.core.dialog

import android.annotation.SuppressLint
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.shorts.LPR

/**
 * The view id 1 is set by hand below. It only has to be unique inside this RelativeLayout so the
 * left label can anchor to it.
 */
@SuppressLint("ResourceType")
fun DialogMessage.addTextLeftAndRight(
    stringLeft: CharSequence,
    stringRight: CharSequence,
    maxWidthLeft: Int = Dimens.d80,
    gravityLeft: Int = Gravity.LEFT,
    gravityRight: Int = Gravity.RIGHT,
    style: DialogBuilderStyle = DialogBuilderStyle()
): DialogMessage {
    val layout = RelativeLayout(context)
    val right = TextView(context)
    right.id = 1
    right.gravity = gravityRight
    right.text = stringRight
    Paints.SetText(right, style.font2.typeface, style.font2.size, style.font2.color)
    // The right label is added first and pinned to the right edge. The left label is then laid out
    // to its left and capped at maxWidthLeft, so a long left string wraps instead of pushing the
    // right text out.
    layout.addView(
        right, LPR
            .create(LPR.WRAP, style.layout.height)
            .right()
            .centerV()
            .get()
    )
    val left = TextView(context)
    left.maxWidth = maxWidthLeft
    Paints.SetText(left, style.font1.typeface, style.font1.size, style.font1.color)
    left.gravity = gravityLeft
    left.text = stringLeft
    layout.addView(
        left, LPR
            .create(style.layout.height)
            .leftOf(right.id)
            .marginLeft(Dimens.d5)
            .centerV()
            .get()
    )
    addCustomView(layout, style)
    return this
}


fun DialogMessage.addTextView(
    string: CharSequence,
    gravity: Int = Gravity.START,
    style: DialogBuilderStyle = DialogBuilderStyle()
): DialogMessage {
    addTextView(gravity, style).text = string
    return this
}


fun DialogMessage.addTextView(
    stringSetter: (TextView) -> CharSequence,
    gravity: Int = Gravity.START,
    style: DialogBuilderStyle = DialogBuilderStyle()
): DialogMessage {
    val v = addTextView(gravity, style)
    // The setter receives the view already styled and added, so the text it returns can depend on
    // that view.
    v.text = stringSetter(v)
    return this
}

private fun DialogMessage.addTextView(
    gravity: Int = Gravity.START,
    style: DialogBuilderStyle = DialogBuilderStyle()
): TextView {
    val v = TextView(context)
    Paints.SetText(v, style.font1.typeface, style.font1.size, style.font1.color)
    v.gravity = gravity
    addCustomView(v, style)
    return v
}

/**
 * The message with one button: [ok] runs on it. Without [needLogo] the dialog shows no image.
 */
fun DialogMessage.setMessage(
    title: CharSequence?,
    text: CharSequence?,
    needLogo: Boolean = false,
    okText: CharSequence?,
    ok: () -> Unit
): DialogMessage {
    // The image block is removed before delegating, and the delegate gets true as its third
    // argument.
    if (!needLogo) deleteImageBlock()
    return setMessage(title, text, true, okText) { ok() }
}

/*
 * Draws a grey X inside the view's padding; the selector screen uses it as the button that clears
 * the chosen country.
 */
package com.session.core.dialog

import android.content.Context
import android.graphics.Canvas
import android.view.View
import com.garraria.Dimens
import com.garraria.Paints

internal class CrossView(
    context: Context
): View(context) {
    override fun onDraw(canvas: Canvas) {
        val paint = Paints.StrokePaint.apply {
            this.strokeWidth = Dimens.f1
            this.color = 0xff999999.toInt()
        }
        // The two diagonals run between opposite corners of the padded rectangle, so the padding
        // the owner sets decides how large the X is.
        canvas.drawLine(paddingLeft.toFloat(), paddingTop.toFloat(), measuredWidth.toFloat() - paddingRight    , measuredHeight.toFloat() - paddingBottom, paint)
        canvas.drawLine(paddingLeft.toFloat(), measuredHeight.toFloat() - paddingBottom, measuredWidth.toFloat() - paddingRight, paddingTop.toFloat(), paint)
    }
}

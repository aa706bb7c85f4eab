/*
 * Draws a selectable item showing a status name with an optional counter bubble, centred
 * horizontally. setData builds the name layout (purple when selected, black otherwise) and points
 * the counter at counterKey or resets it. onMeasure sizes the width from the content plus padding,
 * with a minimum, and uses a fixed height. onDraw draws a selection bar, then the name and counter
 * side by side. slName is lateinit, so setData must run before the view is measured or drawn.
 */
package com.session.moderate_receipt.posts

import android.content.Context
import android.graphics.Canvas
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.wrap
import com.session.core.interfaces.DataBubbleSettings
import com.session.core.interfaces.getCounters
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.updater.BaseSimpleViewItem

class UIItemTypeModerateReceipts(context: Context): BaseSimpleViewItem<DataItemTypeModerateReceipts>(context) {

    companion object {
        private val counterBeforeMargin = Dimens.d5
    }

    private lateinit var slName: StaticLayoutWrapper
    private var drawableCounter = getCounters().createDrawableCounterBubble(this, DataBubbleSettings(false, true))

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = data
        val selected = data.selected

        Paints.RectF.set(Dimens.f4, Dimens.f10, measuredWidth - Dimens.f4, measuredHeight - Dimens.f10)

        if (selected) {
            // Selected items get a bar Dimens.d2 tall along the bottom edge.
            Paints.Rect.set(0, measuredHeight - Dimens.d2, measuredWidth, measuredHeight)
            Paints.FillPaint.setColor(0xff613bfe.toInt())
            canvas.drawRect(Paints.Rect, Paints.FillPaint)
        }

        // Starting at half the free space centres the name and counter together. For example,
        // width 120 and content 70 give x = 25.
        var x = (measuredWidth - calculateContentWidth())/2
        slName.draw(canvas, x, 0, measuredHeight)
        x += slName.width
        drawableCounter.let {
            if (it.hasCounter) {
                x += counterBeforeMargin
                // The bubble is vertically centred using its intrinsic height.
                it.draw(canvas, x, (measuredHeight - it.intrinsicHeight)/2)
            }
        }
    }

    /**
     * Returns the name width, plus the gap and bubble width when a counter is shown. onMeasure and
     * onDraw both use this sum, so the measured size and the drawn position agree.
     */
    private fun calculateContentWidth(): Int {
        var w = slName.width
        drawableCounter.let {
            if (it.hasCounter) {
                w += counterBeforeMargin + it.intrinsicWidth
            }
        }
        return w
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var w = calculateContentWidth()
        // Adds Dimens.d32 of padding to the content width, then raises the result to Dimens.d80 if
        // it is smaller.
        w = (w + Dimens.d32).coerceAtLeast(Dimens.d80)
        super.onMeasure(
            w.getMeasureSpec(),
            Dimens.d40.getMeasureSpec())
    }

    override fun setData(data: DataItemTypeModerateReceipts) {
        slName = wrap(Paints.GetSL(
            data.name,
            "OpenSans-SemiBold.ttf",
            14,
            0xff000000.toInt().let { if (data.selected) 0xff613bfe.toInt() else it}
        ))
        drawableCounter.let {
            // A null counterKey calls resetData instead of leaving the previous key in place.
            data.counterKey?.let { key ->
                it.setKeyData(key)
            } ?: it.resetData()
        }
        // The width depends on the new name layout, so the item must be measured again.
        requestLayout()
    }
}

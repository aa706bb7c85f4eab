/*
 * Draws one summary row: a grey name on the left, a right-aligned percentage and a right-aligned
 * price toward the right, and an optional arrow near the right edge that is rotated to show an
 * open or closed state. setData builds the three text layouts and the row height, then requests
 * layout and a redraw. onMeasure takes its height from that stored value, and onDraw places each
 * layout using the fixed margins in the companion object. Until setData runs, calculatedHeight is
 * zero and no text is drawn.
 */
package com.session.moderate_receipt.post

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.view.View
import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.createPriceText
import com.session.core.extensions.getDp
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.utils.FormatHelper
import com.garraria.Dimens
import com.garraria.DrawImage
import com.garraria.Paints

class ReceiptSummaryView(context: Context): View(context) {

    companion object {
        private val marginLeft = Dimens.d16
        private val marginRight = Dimens.d50
        private val marginRight2 = Dimens.d125
        private val arrowSize = Dimens.d14
    }

    private var slName: StaticLayoutWrapper? = null
    private var slPercent: StaticLayoutWrapper? = null
    private var slAmount: StaticLayoutWrapper? = null
    private var calculatedHeight = 0
    /**
     * Null hides the arrow, true rotates it by -90 degrees and false by +90. The setter redraws on
     * every assignment.
     */
    var arrowOpen: Boolean? = null
        set(value) {
            field = value
            invalidate()
        }
    private val getterArrow = BitmapPaintGetter(this)
        .setResource("ic_arrow_right_svg", arrowSize, 0xff999999.toInt())

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (arrowOpen != null) {
            getterArrow.bitmap?.let { bitmap ->
                val half = arrowSize/2f
                // Centres the arrow in the right strip of width marginRight. For example, width
                // 400, marginRight 50 and arrowSize 14 give left = 400 - 64/2 = 368, so the arrow
                // spans 368 to 382 around centre 375.
                val left = measuredWidth - (marginRight + arrowSize)/2
                val top = (measuredHeight - arrowSize)/2
                canvas.save()
                // Moving the origin to the arrow's centre and drawing from -half to +half makes
                // the rotation turn the bitmap about its own centre.
                canvas.translate(left+half, top+half)
                canvas.rotate((if (arrowOpen==true) -1f else 1f) * 90f)
                val scrRect = Paints.Rect
                scrRect.setWH(-half, -half, arrowSize, arrowSize)
                canvas.DrawImage(bitmap, scrRect, false)
                canvas.restore()
            }
        }
        // The last argument is the room left for the name: the width minus the percent column
        // offset, the left margin, a small gap and the percent text width.
        slName?.draw(
            canvas,
            marginLeft, 0, measuredHeight,
            measuredWidth - marginRight2 - marginLeft - Dimens.d5 - (slPercent?.width ?: 0)
        )
        // Percent text is placed marginRight2 from the right edge, and the amount marginRight from
        // it. The amount gets the space between the two columns, less a gap.
        slPercent?.draw(
            canvas,
            measuredWidth - marginRight2, 0, measuredHeight
        )
        slAmount?.draw(
            canvas,
            measuredWidth - marginRight, 0, measuredHeight,
            marginRight2 - marginRight - Dimens.d5
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width follows the parent's spec, while the height is always the value computed in
        // setData.
        super.onMeasure(widthMeasureSpec, calculatedHeight.getMeasureSpec())
    }

    fun setData(name: String, percent: Double, amount: Double, currency: String?, textSize: Int) {
        // The row height is 2.5 times the dp-converted text size, truncated to an integer.
        calculatedHeight = (textSize.getDp() * 2.5).toInt()
        slName = wrap(Paints.GetSL(name, "OpenSans-Regular.ttf", textSize, 0xff999999.toInt()))
        slPercent = wrap(Paints.GetSL("${FormatHelper.getPrice(percent)} %", Layout.Alignment.ALIGN_OPPOSITE,
            "OpenSans-SemiBold.ttf", textSize, 0xff613bfe.toInt()))
        slAmount = wrap(Paints.GetSL(createPriceText(amount, currency, textSize, 0xff000000.toInt()),
            Layout.Alignment.ALIGN_OPPOSITE, "OpenSans-SemiBold.ttf",
            textSize, 0xff000000.toInt()))
        // The height may have changed, so layout is requested as well as a redraw.
        requestLayout()
        invalidate()
    }
}

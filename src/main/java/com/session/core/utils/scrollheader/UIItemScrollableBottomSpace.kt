/*
 * A list footer cell that takes up the space left below the real items and, when its data is
 * empty, draws an empty-state image, a message and an optional pill-shaped button. Its height
 * comes from calculateHeightForFooterCell, except for one measure pass at display height right
 * after fresh data arrives. While attached, it is bound to scroll and keyboard events; onDraw
 * sizes the content by how much of the cell is visible inside the parent. Taps count only inside
 * the button rectangle computed by the last draw.
 */
package com.session.core.utils.scrollheader

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.view.View

import com.session.core.drawable.BitmapPaintGetter
import com.session.core.extensions.click
import com.session.core.extensions.getCurrentTime
import com.session.core.extensions.getDisplayHeight
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.setWH
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.UIShell
import com.garraria.Dimens
import com.garraria.ImageUtils as DrawUtils
import com.garraria.EventsUtils
import com.garraria.Paints
import com.garraria.shorts.bind
import com.garraria.shorts.unbind
import com.garraria.updater.BaseSimpleViewItem

@SuppressLint("ClickableViewAccessibility")
class UIItemScrollableBottomSpace(context: Context) : BaseSimpleViewItem<DataItemScrollableBottomSpace>(context), EventsUtils.EventHandler {
    /**
     * getterText draws from emptySl, getterTextButton from buttonTextSl and getterImage from the
     * noDataImg resource; onDraw draws whichever of them has a bitmap.
     */
    private val getterText: BitmapPaintGetter = BitmapPaintGetter(this)
    private val getterTextButton: BitmapPaintGetter = BitmapPaintGetter(this)
    private val getterImage: BitmapPaintGetter = BitmapPaintGetter(this)
    /**
     * emptySl is kept until noDataText changes; buttonTextSl is cleared on every setData. Both are
     * rebuilt lazily in onDraw.
     */
    private var emptySl: StaticLayout? = null
    private var buttonTextSl: StaticLayout? = null
    /**
     * One-shot flag: the next measure uses display height and then schedules a return to the
     * computed height.
     */
    private var nextLayoutDisplayHeight = false
    private var currentText: String? = null
    /**
     * Reused buffer for getLocationInWindow results.
     */
    private val array = intArrayOf(0, 0)
    private val rectButton = RectF()

    init {
        var xClick = 0f
        var yClick = 0f
        // Records the touch point and returns false so the click handler still fires and can test
        // that point against rectButton.
        setOnTouchListener { v, event ->
            xClick = event.x
            yClick = event.y
            false
        }
        click(this) {
            if (rectButton.contains(xClick, yClick)) {
                data.callback?.invoke(context)
            }
        }
    }

    override fun handle(type: Int, data: Any?) {
        // Scroll events redraw only the empty state, whose size depends on position; keyboard
        // changes relayout because the available height changes.
        if (UISessionRequestRecycle.onScrollEvent == type) {
            if (this.data.isEmpty)
                invalidate()
        } else if (UIShell.eventKeyboardChange == type) {
            requestLayout()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        UISessionRequestRecycle.Bind(this)
        bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        UISessionRequestRecycle.Unbind(this)
        unbind(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (data.isEmpty) {
            // part of the footer that is visible inside the parent
            (parent as View).getLocationInWindow(array)
            val parentTop = array[1]
            val p1 = (parent as View).measuredHeight + parentTop
            getLocationInWindow(array)
            val p0 = array[1]
            val height = calculateHeightForFooterCell(data.offset)
            // Overlap of the cell with the parent: min(parent bottom, cell bottom) - max(parent
            // top, cell top). Parent top 100 and height 800 with cell top 700 and height 400 gives
            // 900 - 700 = 200, so alpha is 0.5.
            val rect = p1.coerceAtMost(p0 + height) - parentTop.coerceAtLeast(p0)
            val alpha = rect.toFloat() / height
            val max = Dimens.d280
            val text = data.noDataText
            // Text size is 22 below 25 characters, 20 below 50 and 18 otherwise, with width 0.9 *
            // d280 + d32 for both message and button text.
            if (emptySl == null) {
                emptySl = DrawUtils.trimChars(
                    text,
                    Layout.Alignment.ALIGN_CENTER,
                    10,
                    Paints.GetPaint(
                        "OpenSans-Regular.ttf",
                        if (text.length < 25) 22 else if (text.length < 50) 20 else 18,
                        -0x1000000
                    ),
                    (0.90f * max).toInt() + Dimens.d32
                )
                this.getterText.setStaticLayout(this.emptySl!!)
            }
            if (this.buttonTextSl == null && data.textButton != null) {
                this.buttonTextSl = DrawUtils.trimChars(
                    data.textButton!!,
                    Layout.Alignment.ALIGN_CENTER,
                    3,
                    Paints.GetPaint(
                        "OpenSans-Regular.ttf",
                        20,
                        Color.WHITE
                    ),
                    (0.90f * max).toInt() + Dimens.d32
                )
                this.getterTextButton.setStaticLayout(this.buttonTextSl!!)
            }
            // Scale runs from 0.6 with nothing visible to 1.0 when fully visible; alpha 0.5 gives
            // 0.8.
            val scale = 0.6 + alpha * 0.4
            val textOffset = ((if (this.buttonTextSl == null) Dimens.d60 else Dimens.d20) * alpha).toInt()
            val size = (Dimens.d220 * scale).toInt()
            // Places the image bottom at half the visible height, pushed down by textOffset.
            val imgTop = rect / 2 - size + textOffset
            this.getterImage.bitmap?.let { bitmap ->
                Paints.Rect.set(Dimens.d30, imgTop, measuredWidth - Dimens.d30, imgTop + size)
                DrawUtils.DrawImage(canvas, bitmap, Paints.Rect, false)
            }
            var h1 = 0
            this.getterText.bitmap?.let { bitmap ->
                val w = (bitmap.width / this.getterText.lastSlscale * scale).toInt()
                h1 = (bitmap.height / this.getterText.lastSlscale * scale).toInt()
                val left = (measuredWidth - w) / 2
                val top = imgTop + size + Dimens.d20 * scale
                Paints.Rect.setWH(left, top, w, h1)
                DrawUtils.DrawImage(canvas, bitmap, Paints.Rect, false)
            }
            this.getterTextButton.bitmap?.let { bitmap ->
                val w = (bitmap.width / this.getterTextButton.lastSlscale * scale).toInt()
                val h2 = (bitmap.height / this.getterTextButton.lastSlscale * scale).toInt()
                val left = (measuredWidth - w) / 2
                val top = imgTop + size + Dimens.d20 * scale + h1 + Dimens.d25 * scale
                // Pads the label by f20 horizontally and f8 vertically; a radius of half the
                // height rounds the ends, and the rectangle is kept for the click test.
                this.rectButton.setWH(left - Dimens.f20, top - Dimens.f8, w + Dimens.f20 * 2, h2 + 2 * Dimens.f8)
                val round = rectButton.height() / 2
                Paints.FillPaint.setColor(-11686913)
                canvas.drawRoundRect(this.rectButton, round, round, Paints.FillPaint)
                Paints.Rect.setWH(left, top, w, h2)
                DrawUtils.DrawImage(canvas, bitmap, Paints.Rect, false)
            }
        }
    }

    override fun onMeasure(ws: Int, hs: Int) {
        // Display height is used once; the posted relayout returns to the computed height unless
        // the flag was set again in the meantime.
        val height = if (nextLayoutDisplayHeight) {
            nextLayoutDisplayHeight = false
            post {
                if (!nextLayoutDisplayHeight) requestLayout()
            }
            getDisplayHeight()
        } else {
            calculateHeightForFooterCell(data.offset)
        }
        super.onMeasure(ws, getMeasureSpec(height))
    }

    override fun actualizeData(data: DataItemScrollableBottomSpace) {
        super.actualizeData(data)
        // Data created less than 50 ms ago counts as fresh and gets the display-height pass.
        nextLayoutDisplayHeight = getCurrentTime() - data.createTime < 50
        requestLayout()
    }

    override fun setData(data: DataItemScrollableBottomSpace) {
        // Resets the message layout only when the text changes; the button layout and its getter
        // are always reset.
        if (currentText != data.noDataText) {
            currentText = data.noDataText
            emptySl = null
        }
        buttonTextSl = null
        getterTextButton.reset()
        getterImage.setResource(data.noDataImg)
        nextLayoutDisplayHeight = getCurrentTime() - data.createTime < 50
        requestLayout()
    }
}

/*
 * Draws a row of up to three outlined, rounded buttons: two labelled with the first two action
 * titles, and a third "..." button that opens a selector listing every remaining action. setData
 * builds the button text layouts and sizes the shared rects from the view's measured width, and
 * onSizeChanged repeats this whenever the width changes. onDraw and onTouchEvent walk the buttons
 * with the same spacing, starting at btSpace and stepping by each button's width plus btSpace. Hit
 * testing therefore follows exactly what was drawn.
 */
package com.session.wallet.ui.items

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.text.StaticLayout
import android.view.MotionEvent
import android.view.View
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.colorWithAlpha
import com.session.core.extensions.drawCenterXY
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.showSelector
import com.session.core.extensions.wrap
import com.garraria.Dimens.d6
import com.garraria.Dimens.d8
import com.garraria.Dimens.f05
import com.garraria.Dimens.f1
import com.garraria.Dimens.f40
import com.garraria.Paints

@SuppressLint("ViewConstructor")
class UIItemTwoButtonsAndMore(context: Context) : View(context) {
    /**
     * Holds the last non-empty list passed to setData. It is read again on resize and by the click
     * handler.
     */
    private lateinit var data: List<DataAction>
    val btHeight: Float = f40
    private val btRadius = btHeight / 2

    private val btTextColor = -0x1
    private var isAnimated = true
    private var kAlpha = 0f

    private var btWidth = 0f
    private var btSpace = 0f
    private var btSpacePrevious = 0f

    /**
     * These three rects are reused on every setData call, so dataButtons entries point at the same
     * objects and see their new bounds.
     */
    private val rect1 = RectF()
    private val rect2 = RectF()
    private val rect3 = RectF()
    private val rects = arrayOf(rect1, rect2, rect3)

    private var dataButtonsPrevious = ArrayList<Pair<StaticLayoutWrapper, RectF>>()
    private val dataButtons = ArrayList<Pair<StaticLayoutWrapper, RectF>>()

    private var tDown: Long = 0
    private var tDeltaConst = 500

    /**
     * Each button is stroked as a pill with corner radius equal to half its height. Its label is
     * drawn from the rect's centre X and height, with the label width capped at the rect width
     * minus d8.
     */
    override fun onDraw(canvas: Canvas) {
        if (dataButtons.isEmpty()) {
            return
        }

        val paint = Paints.StrokePaint

        paint.color = colorWithAlpha(-0x1, 180)
        paint.strokeWidth = f1

        if (!dataButtons.isEmpty()) {
            canvas.save()
            canvas.translate(btSpace, 0f)
            dataButtons.forEachIndexed { i, it ->
                canvas.drawRoundRect(it.second, btRadius, btRadius, paint)

                val isThird = i == 2

                // The third ("...") button passes -d6 where the first two pass 0.
                it.first.drawCenterXY(
                    canvas,
                    it.second.centerX().toInt(),
                    it.second.height().toInt(),
                    if (isThird) -d6 else 0,
                    it.second.width().toInt() - d8
                )

                canvas.translate(it.second.width() + btSpace, 0f)
            }
            canvas.restore()
        }

        // Requests another frame on every draw until kAlpha reaches 1. After setData resets it to
        // 0, that takes 25 frames at 0.04 per frame.
        if (kAlpha < 1) {
            invalidate()
            kAlpha += 0.04f
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is always forced to btHeight, whatever spec the parent gives.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(btHeight.toInt()))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // setData reads measuredWidth, so a call made before the first layout gives zero-width
        // buttons. This re-run without animation corrects them once the real width is known.
        if (::data.isInitialized && w != oldw) {
            setData(data, false)
        }
    }

    fun setAnimated(isAnimated: Boolean) {
        this.isAnimated = isAnimated
    }

    fun setData(data: List<DataAction>, isAnimated: Boolean) {
        // An empty list is ignored, and the previous buttons stay on screen.
        if (data.isEmpty()) {
            return
        }
        this.data = data

        if (!dataButtons.isEmpty()) {
            dataButtonsPrevious.clear()
            if (this.isAnimated && isAnimated) {
                dataButtonsPrevious.addAll(dataButtons)
                btSpacePrevious = btSpace
            }
            dataButtons.clear()
        }

        val size = data.size
        // At most three buttons are built. Index 2 is always the "..." button, however many
        // actions lie beyond it.
        val max = size.coerceAtMost(3)
        if (max > 0) {
            var i = 0
            while (true) {
                val it = i
                var sl: StaticLayout
                if (it < 2) {
                    sl = Paints.GetSL(data[it].title.uppercase(), "OpenSans-Regular.ttf", 14, btTextColor)
                } else {
                    sl = Paints.GetSL("...", "OpenSans-Regular.ttf", 25, btTextColor)
                }
                dataButtons.add(Pair(sl.wrap(), rects[it]))
                if (++i >= max) {
                    break
                }
            }
        }

        // Example: with a measured width of 1040, btWidth is 400.
        btWidth = measuredWidth / 2.6f

        val dY = f05

        val w = btWidth
        // With three or more actions, two button widths are split by title length, pulling the
        // second length 60% toward its real value. For titles of length 4 and 9: l2 = 4 + 5 × 0.6
        // = 7, so rect1 = 800 × 4 / 11 ≈ 291 and rect2 ≈ 509.
        if (size > 2) {
            val l1 = data[0].title.length
            val l2 = (l1 + (data[1].title.length - l1) * 0.6f).toInt()

            val lengthSum = l1 + l2

            rect1.set(0f, dY, (2 * w * l1) / lengthSum, btHeight - dY)
            rect2.set(0f, dY, (2 * w * l2) / lengthSum, btHeight - dY)
        } else {
            rect1.set(0f, dY, w, btHeight - dY)
            rect2.set(0f, dY, btWidth, btHeight - dY)
        }

        rect3.set(0f, dY, btWidth / 2.8f, btHeight - dY)

        // Leftover width is shared equally by the gaps before, between and after the buttons. At
        // width 1040 this gives 320 for one button (centred), 80 for two, and (1040 − 800 − 142.9)
        // / 4 ≈ 24.3 for three.
        btSpace = (measuredWidth - (size.coerceAtMost(2) * btWidth + if (size > 2) rect3.width() else 0f)) / (size.coerceAtMost(3) + 1)

        kAlpha = 0f
        invalidate()
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // DOWN is consumed so that the matching UP arrives here.
                tDown = System.currentTimeMillis()
                return true
            }

            MotionEvent.ACTION_UP -> {
                // A press held longer than tDeltaConst is not a click
                if (tDown + tDeltaConst <= System.currentTimeMillis()) {
                    return false
                }

                // Only event.x is tested, since the view is exactly one button high.
                var pos = btSpace

                dataButtons.forEachIndexed { i1, it ->
                    val pos_r = pos + it.second.width()
                    if (pos <= event.x && event.x <= pos_r) {
                        performClick()

                        // The first two buttons run the action at their own index.
                        if (i1 < 2) {
                            data.getOrNull(i1)?.let {
                                it.action()
                            }
                        } else {
                            // "Other"

                            val dataIn = ArrayList<DataAction>()
                            // Collects every action from index 2 onward, so the selector's item
                            // index maps straight onto dataIn.
                            data.forEachIndexed { i2, it ->
                                if (i2 > 1) {
                                    dataIn.add(it)
                                }
                            }

                            if (dataIn.isNotEmpty()) {
                                val menu = ArrayList<String>(dataIn.size)
                                dataIn.forEach {
                                    menu.add(it.title)
                                }

                                menu.showSelector(context, getStr("chat_message_menu")) {
                                    dataIn.getOrNull(it)?.let {
                                        it.action()
                                    }
                                }
                            }
                        }
                    }
                    pos += btSpace + it.second.width()
                }

                return true
            }
        }

        return super.onTouchEvent(event)
    }
}

/*
 * Draws a vertical swipe-to-confirm control in a fixed-size track. The user drags a circle at the
 * bottom upward, animated chevrons sit above it, a stretched pill behind it spells a label letter
 * by letter, and a price is drawn inside the circle. onTouchEvent turns a drag into yOffset
 * (negative means up) and rubber-bands it through checkYOffset. Releasing with ACTION_UP at or
 * past yOffsetTopLimitConst sets isApprover. onDraw redraws itself every frame, scales each step
 * by elapsed time, springs yOffset back to zero once released, and calls onApproved after the
 * circle settles following approval.
 */
package com.session.gifts.ui.swipe

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.text.Layout
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.session.core.extensions.DataPriceStyle
import com.session.core.extensions.StaticLayoutWrapper
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.getCurrentTime
import com.session.core.extensions.getMeasureSpec
import com.session.core.extensions.getStr
import com.session.core.extensions.mixColors
import com.session.core.extensions.noZero
import com.session.core.extensions.setWH
import com.session.core.extensions.wrap
import com.session.core.utils.VibratorHelper
import com.garraria.CharsStyler as CharSequenceFactory
import com.garraria.Dimens.d20
import com.garraria.Dimens.d260
import com.garraria.Dimens.d4
import com.garraria.Dimens.d60
import com.garraria.Dimens.d78
import com.garraria.Dimens.d8
import com.garraria.Dimens.f1
import com.garraria.Dimens.f16
import com.garraria.Dimens.f1_5
import com.garraria.Dimens.f8
import com.garraria.Paints
import com.garraria.updater.DataResultAccessors
import com.garraria.updater.DataResultDynamic
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sign

/**
 * onApproved is invoked at most once per view: approval blocks further drags, and isCallbackCalled
 * guards the call in onDraw.
 */
class GiftSwipeView(
    context: Context,
    private val onApproved: () -> Unit
) : View(context) {
    companion object {
        private val widthConst = d78
        private val centerXConst = widthConst/2
        private val heightConst = d260

        private val paddingLeftRightCircleConst = d8
        private val paddingBottomCircleConst = d20
        private val paddingTopCircleConst = paddingBottomCircleConst

        private val circleDiameterConst = widthConst - paddingLeftRightCircleConst*2
        private val circleRadiusConst = circleDiameterConst/2
        /**
         * Top edge of the circle at rest, leaving paddingTopCircleConst between its bottom and the
         * view's bottom.
         */
        private val topCircleDefaultConst = heightConst - paddingTopCircleConst - circleDiameterConst
        private val overSpaceConst = d60
        /**
         * Negative offset at which the circle's top reaches paddingTopCircleConst, because
         * topCircleDefaultConst + yOffsetTopLimitConst equals paddingTopCircleConst.
         */
        private val yOffsetTopLimitConst = paddingTopCircleConst - topCircleDefaultConst

        /**
         * Scale at which the circle would span the full view width; the idle pulse in onDraw only
         * goes halfway there.
         */
        private val maxCircleScaleConst = widthConst.toFloat()/ circleDiameterConst

        /**
         * These live in the companion, so every instance shares the interpolator and the nominal
         * frame length that animationK is measured against.
         */
        private var interpolator = AccelerateDecelerateInterpolator()
        private var singleFrame = 17f
    }

    /**
     * Circle bounds at rest; hit tests shift the touch y by yOffset rather than moving this rect.
     */
    private val defaultRect = Rect().also {
        it.setWH(
            paddingLeftRightCircleConst,
            topCircleDefaultConst,
            circleDiameterConst,
            circleDiameterConst
        )
    }
    private var yStart: Float = 0f
    private var yCurrent: Float = 0F
    private var yOffset: Float = 0F
    private var yOffsetStart: Float = 0F
    /**
     * Velocity of the release spring: it is zeroed on release, then pushed against the sign of
     * yOffset each frame.
     */
    private var gravity: Float = 0F
    private var isTouched = false
    /**
     * scale runs from 0 to 1 and chases scaleTarget; while idle the target flips between 0 and 1
     * to make a pulse.
     */
    private var scaleTarget: Float = 1f
    private var scale: Float = 0f
    private var lastDrawTime = 0L
    /**
     * animationK is the time since the last draw in nominal frames, capped at 6; animationK2 is
     * its inverse.
     */
    private var animationK = 1F
    private var animationK2 = 1F
    private var colorOffset = 0F
    private var colorOffsetTarget = 0F
    /**
     * Becomes true when the user releases past the top limit; from then on touches are refused and
     * the arrows are hidden.
     */
    private var isApprover = false
    private var isCallbackCalled = false
    private var lastCheckedYOffset = 0F

    private val strGetText = getStr("gift_get").uppercase()
    private val chars = mutableListOf<CharLayout>().also {
        for (c in strGetText) {
            // Labels longer than five characters use size 12 instead of 16 so the vertical stack
            // fits.
            it.add(CharLayout(c, if (strGetText.length > 5) 12 else 16))
        }
    }
    /**
     * Stays null until setKickData runs; onDraw draws no price while it is null.
     */
    private var slCost: StaticLayoutWrapper? = null

    /**
     * mixColors blends these two by colorOffset, which moves toward 1 at or past the top limit and
     * after approval.
     */
    private var color1 = -0x2AA8BB
    private var color2 = -0xbc5900

    private var arrowCount = 5
    /**
     * How many arrow positions away from counterArrows an arrow still keeps some alpha.
     */
    private var arrowAlphaDistance = 1.5F

    private var counterArrows = 0f
    private val arrayOfAlpha = Array(arrowCount) { 0f }

    /**
     * Upward chevron centred horizontally, with its apex f16 above a base line at y = 0.
     */
    private val pathArrow: Path = Path().also {
        it.moveTo(centerXConst - f16, 0f)
        it.lineTo(centerXConst.toFloat(), -f16)
        it.lineTo(centerXConst + f16, 0f)
    }

    // Dampens dragging beyond the top and bottom ends of the track
    private fun checkYOffset() {
        when {
            // Overshoot grows with the excess up to 0.8 of paddingTopCircleConst; an excess of
            // overSpaceConst/2 ends up paddingTopCircleConst/2 past the limit.
            yOffset < yOffsetTopLimitConst -> yOffset =
                yOffsetTopLimitConst - paddingTopCircleConst *
                        ((yOffsetTopLimitConst - yOffset) / overSpaceConst).coerceAtMost(0.8F)

            // Downward drags are scaled the same way, so the circle sinks at most 0.8 of
            // paddingBottomCircleConst below rest.
            yOffset > 0 -> yOffset =
                paddingBottomCircleConst * (yOffset / overSpaceConst).coerceAtMost(0.8F)
        }
    }

    private fun drawArrows(canvas: Canvas) {
        canvas.save()

        // Clip to the area above the circle's current top so the arrows vanish as the circle
        // covers them.
        Paints.Rect.set(0, 0, measuredWidth, (topCircleDefaultConst+yOffset).toInt())
        canvas.clipRect(Paints.Rect)

        // Alpha falls off linearly with distance from the counter, and arrows near the end wrap to
        // the start. With counter 2.0, arrow 2 gets 1 and arrows 1 and 3 get 0.33. With counter
        // 4.8, arrow 0 uses -0.2 and gets 0.87, while arrow 4 gets 0.47.
        arrayOfAlpha.indices.forEach {
            arrayOfAlpha[it] =
                1 - (abs(counterArrows.let { c -> if ((it + arrowCount) - arrowAlphaDistance < c) c - arrowCount else c } - it).coerceAtMost(
                    arrowAlphaDistance
                ) / arrowAlphaDistance)
        }
        // Arrows are spaced evenly between the circle's top at rest and its bottom at the top
        // limit; index 0 is drawn lowest, and each later one sits a step higher.
        val start: Float = (circleDiameterConst + paddingTopCircleConst).toFloat()
        val end: Float = topCircleDefaultConst.toFloat()
        val step = (end-start)/(arrowCount+1).toFloat()
        canvas.translate(0f, end - step)

        arrayOfAlpha.forEach { alpha ->
            if (alpha > 0f) {
                Paints.StrokePaint.apply {
                    color = 0xFFFFFFFF.toInt()
                    this.alpha = (255 * interpolator.getInterpolation(alpha)).toInt()
                    canvas.drawPath(pathArrow, this)
                }
            }

            canvas.translate(0f, -step)
        }

        canvas.restore()
        // The highlight sweeps twice as fast while touched and wraps at arrowCount, so it keeps
        // cycling from bottom to top.
        counterArrows += if (isTouched) 0.14f * animationK else 0.07f * animationK
        if (counterArrows >= arrowCount) counterArrows -= arrowCount
    }

    /**
     * super still delivers the event to onTouchEvent, but the gesture is reported as consumed only
     * when the touch hits the circle at its current position and approval has not happened.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        super.dispatchTouchEvent(event)
        return when {
            isApprover -> false
            defaultRect.contains(event.x.toInt(), (event.y - yOffset).toInt()) -> true
            else -> false
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clearing lastDrawTime stops the first frame after attaching from measuring time across
        // the detached period.
        lastDrawTime = 0L
        animationK = 1F
        animationK2 = 1F
    }

    override fun onDraw(canvas: Canvas) {
        val currentTime = getCurrentTime()
        if (lastDrawTime != 0L) {
            animationK = ((currentTime - lastDrawTime) / singleFrame).coerceAtMost(6f)
            animationK2 = 1F / animationK
        }
        lastDrawTime = currentTime

        // The ratio is negative only when yOffset crossed the top limit since the last frame, so
        // the device buzzes once per crossing in either direction.
        if ((lastCheckedYOffset - yOffsetTopLimitConst)/(yOffset - yOffsetTopLimitConst) < 0f) {
            VibratorHelper.vibrate(60)
        }
        lastCheckedYOffset = yOffset

        val mixedColor = mixColors(color1, color2, colorOffset)

        colorOffsetTarget =
            if (isApprover || yOffset <= yOffsetTopLimitConst) 1F
            else 0F

        colorOffset += (colorOffsetTarget - colorOffset) * 0.15F * animationK2

        val circleStrokeWidth = f1_5
        val circleStrokeWidthHalf = circleStrokeWidth/2

        Paints.StrokePaint.apply {
            color = 0xFFFFFFFF.toInt()
            strokeWidth = circleStrokeWidth
        }

        Paints.FillPaint.apply {
            color = mixedColor
            alpha = 200
        }

        // The pill's bottom stays at the circle's resting bottom while its top follows the circle,
        // so dragging up stretches it.
        Paints.RectF.apply {
            setWH(
                paddingLeftRightCircleConst,
                topCircleDefaultConst + yOffset,
                circleDiameterConst,
                circleDiameterConst - yOffset
            )
            canvas.drawRoundRect(this, circleRadiusConst.toFloat(), circleRadiusConst.toFloat(), Paints.FillPaint)
            inset(circleStrokeWidthHalf, circleStrokeWidthHalf)
            canvas.drawRoundRect(this, circleRadiusConst.toFloat(), circleRadiusConst.toFloat(), Paints.StrokePaint)
        }

        if (!isApprover) drawArrows(canvas)

        canvas.save()
        // Letters are clipped to the pill and laid out in the space below the circle, so they
        // appear only as the pill stretches; each gap is the leftover height divided by the letter
        // count, never below zero.
        canvas.clipRect(Paints.RectF)
        val textSpaceV = Paints.RectF.height() - circleDiameterConst - f8
        val textSpaceLines = chars.sumOf { it.sl.height }
        val middleSpaceV = ((textSpaceV - textSpaceLines)/chars.size.toFloat()).coerceAtLeast(0f)
        val y = Paints.RectF.top + circleDiameterConst + middleSpaceV.coerceAtLeast(f8)
        var yy = y
        chars.forEach {
            it.sl.draw(canvas, centerXConst, yy)
            yy += it.sl.height + middleSpaceV
        }
        canvas.restore()

        canvas.save()
        // Easing maps scale 0 to 1 onto a circle scale from 1 to halfway toward
        // maxCircleScaleConst.
        val circleScale = interpolator.getInterpolation(scale) * 0.5f * (maxCircleScaleConst - 1f) + 1f
        canvas.translate(widthConst/2F, topCircleDefaultConst + circleRadiusConst + yOffset)
        canvas.scale(circleScale, circleScale)

        Paints.FillPaint.apply {
            color = mixedColor
            canvas.drawCircle(0f, 0f, circleRadiusConst.toFloat(), this)
        }

        Paints.StrokePaint.apply {
            color = 0xFFFFFFFF.toInt()
            canvas.drawCircle(0f, 0f, circleRadiusConst - strokeWidth/2, this)
        }

        // The price shrinks uniformly when its width exceeds the circle's diameter minus d4 on
        // each side.
        slCost?.also { costSl ->
            val mSpace = circleDiameterConst - d4*2f
            if (mSpace < costSl.width) {
                val scaleK = mSpace / costSl.width
                canvas.scale(scaleK, scaleK)
            }
            costSl.draw(canvas, 0, -circleRadiusConst, circleDiameterConst)
        }
        canvas.restore()

        if (isTouched) scaleTarget = 1f
        // sign gives 0 once scale equals the target, so scale stops moving; when untouched and
        // within 0.001, the target flips and the pulse reverses.
        scale = (scale + (if (isTouched) 0.15f else 0.03f) * animationK * sign(scaleTarget - scale)).coerceIn(0f, 1f)
        if (!isTouched && abs(scale - scaleTarget) < 0.001f) {
            scaleTarget = if (scaleTarget == 1F) 0F else 1F
        }

        if (!isTouched) {
            if (yOffset != 0f || abs(gravity) > f1) {
                // Spring step: the offset decays by 0.8 per nominal frame plus gravity, snaps to
                // zero below 1, and never rises above paddingBottomCircleConst.
                yOffset = yOffset * 0.8f.pow(animationK) + gravity
                gravity -= yOffset.sign * f1 * 0.3f * animationK
                if (abs(yOffset) < 1F) yOffset = 0F
                yOffset = yOffset.coerceAtMost(paddingBottomCircleConst.toFloat())
            } else if (isApprover && !isCallbackCalled) {
                isCallbackCalled = true
                onApproved.invoke()
            }
        }

        // Requesting the next frame unconditionally keeps all animations running for as long as
        // the view draws.
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The view always measures to the fixed track size, whatever the parent asks for.
        super.onMeasure(getMeasureSpec(widthConst), getMeasureSpec(heightConst))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // A drag starts only on the circle's current position; it records the start y and
            // offset so later moves are relative.
            if (!isApprover && defaultRect.contains(event.x.toInt(), (event.y - yOffset).toInt())) {
                isTouched = true
                yStart = event.y
                yCurrent = event.y
                yOffsetStart = yOffset
                parent.requestDisallowInterceptTouchEvent(true)
            }
        } else if (isTouched) {
            yCurrent = event.y
            // The offset is the resting start offset plus the finger's travel, then rubber-banded.
            yOffset = yCurrent + yOffsetStart - yStart
            checkYOffset()

            if (
                event.action == MotionEvent.ACTION_UP
                || event.action == MotionEvent.ACTION_CANCEL
            ) {
                gravity = 0F
                isTouched = false
                // Only ACTION_UP at or past the limit approves; ACTION_CANCEL just releases the
                // circle to spring back.
                if (yOffset <= yOffsetTopLimitConst && event.action == MotionEvent.ACTION_UP) {
                    isApprover = true
                    isCallbackCalled = false
                }
            }
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return true
    }

    fun setKickData(data: DataResultDynamic, index: Int) {
        val stringBuilder = CharSequenceFactory.chars()
        // Price and discount come from entry index of store.gifts and default to 0 when absent.
        val taskPrice = DataResultAccessors.double_(data, "store","gifts", index, "price") ?: 0.toDouble()
        val taskDiscount = DataResultAccessors.double_(data, "store","gifts", index, "discount") ?: 0.toDouble()
        stringBuilder.appendPriceText(
            noZero(taskPrice) ?: taskDiscount,
            when {
                // A gift with zero price and a positive discount shows the discount with a percent
                // sign; anything else uses the store currency.
                taskPrice == 0.0 && taskDiscount > 0 -> "%"
                else -> DataResultAccessors.string(data, "store","store_currency")
            },
            size = 24,
            color = 0xFFFFFFFF.toInt(),
            DataPriceStyle(
                typeCoinSize = 16,
                typeCoinLayoutOffset = 14
            )
        )

        slCost = Paints.GetSL(
            stringBuilder,
            Layout.Alignment.ALIGN_CENTER,
            "OpenSans-SemiBold.ttf",
            18,
            0xFFFFFFFF.toInt()
        ).wrap()
    }

    /**
     * Holds one centred layout for a single label character, so onDraw can stack the letters
     * vertically.
     */
    class CharLayout(char: Char, size: Int) {
        val sl: StaticLayoutWrapper = Paints.GetSL(
            char.toString(),
            Layout.Alignment.ALIGN_CENTER,
            "OpenSans-SemiBold.ttf",
            size,
            0xFFFFFFFF.toInt()
        ).wrap()
    }
}

/*
 * Draws a small online dot on the top-right corner of a view or rect, using the state that setData
 * computes beforehand. Draw does nothing until setData has marked the user online, and it reuses
 * the shared Paints objects rather than allocating its own.
 */
package com.session.core_ui.online

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.View

import com.session.core.interfaces.ICoreUiHelper
import com.session.core.utils.DateFormats
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.TimeUtils

import java.util.Date

import kotlin.math.abs

class OnlineIndicatorDrawer(): ICoreUiHelper.IIsOnlineDrawer {

    private var isOnline = false

    // Draws a small filled circle with a white rim in the top-right corner of the rect
    override fun draw(canvas: Canvas, view: View?, rect: Rect?, alpha: Float?) {

        // The view's own bounds take priority over the passed rect, and with neither of them
        // nothing is drawn.
        val rect = if (view != null) {
            val rect = Paints.Rect
            rect.set(view.left, view.top, view.right, view.bottom)
            rect
        }
        else rect ?: return

        val alpha = alpha ?: 1f

        if (!isOnline) return
        if (alpha <= 0f) return

        // These values are read before dstRect is set, because both may be the same shared
        // Paints.Rect.
        val left = rect.left
        val top = rect.top
        val size = rect.width()
        // Example: a rect 60 wide gives a 10 by 10 square at its top-right corner and a circle of
        // radius 5.
        val rectSize = (rect.width()  / 6f)

        val dstRect = Paints.Rect
        dstRect.set(
            (left + size - rectSize).toInt(),
            top,
            left + size,
            (top + rectSize).toInt()
        )

        val paint = Paints.FillPaint
        paint.color = -10404866
        paint.alpha = (255 * alpha).toInt()

        val dstRectF = Paints.RectF
        dstRectF.set(dstRect.left.toFloat(), dstRect.top.toFloat(), dstRect.right.toFloat(), dstRect.bottom.toFloat())
        canvas.drawCircle(dstRectF.centerX(), dstRectF.centerY(), rectSize/2, paint)

        val strokePaint = Paints.StrokePaint
        strokePaint.color = Color.WHITE
        strokePaint.strokeWidth = Dimens.f1
        strokePaint.alpha = paint.alpha
        canvas.drawCircle(dstRectF.centerX(), dstRectF.centerY(), rectSize/2, strokePaint)
    }

    override fun setData(time: Date?, timeString: String?, isOnlineValue: Boolean?) {

        val time = time ?: timeString?.let { DateFormats.Time.parse(it) }

        // Online when the time is within five minutes of now in either direction; with no time,
        // isOnlineValue decides, and false if that is also null.
        val isOnline =
            time?.let { abs(TimeUtils.getNowLong() - time.time) < TimeUtils.fiveMinutesInMilliseconds } ?:
            isOnlineValue ?:
            false

        this.isOnline = isOnline
    }
}

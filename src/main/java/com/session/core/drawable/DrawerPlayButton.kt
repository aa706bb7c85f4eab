package com.session.core.drawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF

/**
 * Draws a play triangle that turns into pause bars (play()) and back (stop()) in a short
 * animation, centred in the given rect.
 */
class DrawerPlayButton {
    /** Icon size as a part of the rect's smaller side. */
    @JvmField var radius_cons = 0.3f
    /** Corner radius of the pause bars. */
    @JvmField var round_pause = 0f
    @JvmField var alpha_pause = 255
    private val color = Color.WHITE

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val path = Path()
    private val bar = RectF()

    /** 0 = play triangle, 1 = pause bars. */
    private var from = 0f
    private var to = 0f
    private var start = 0L

    private val progress: Float
        get() {
            val t = ((System.currentTimeMillis() - start).toFloat() / DURATION_MS).coerceIn(0f, 1f)
            return from + (to - from) * t
        }

    /** Shows pause: the track is playing. */
    fun play() = animateTo(1f)

    /** Shows play. */
    fun stop() = animateTo(0f)

    private fun animateTo(target: Float) {
        if (to == target) return
        from = progress
        to = target
        start = System.currentTimeMillis()
    }

    fun needInvalidate(): Boolean = System.currentTimeMillis() - start < DURATION_MS

    fun draw(rect: Rect, canvas: Canvas) {
        val p = progress
        val size = minOf(rect.width(), rect.height()) * radius_cons
        val cx = rect.exactCenterX()
        val cy = rect.exactCenterY()
        paint.color = color
        if (p < 1f) {
            paint.alpha = (255 * (1f - p)).toInt()
            path.reset()
            // the triangle's centroid sits on the centre
            path.moveTo(cx - size * 0.6f, cy - size)
            path.lineTo(cx + size * 1.2f, cy)
            path.lineTo(cx - size * 0.6f, cy + size)
            path.close()
            canvas.drawPath(path, paint)
        }
        if (p > 0f) {
            paint.alpha = (alpha_pause * p).toInt()
            val w = size * 0.6f
            bar.set(cx - size * 0.8f, cy - size, cx - size * 0.8f + w, cy + size)
            canvas.drawRoundRect(bar, round_pause, round_pause, paint)
            bar.offset(size * 1.6f - w, 0f)
            canvas.drawRoundRect(bar, round_pause, round_pause, paint)
        }
        paint.alpha = 255
    }

    companion object {
        private const val DURATION_MS = 200L
    }
}

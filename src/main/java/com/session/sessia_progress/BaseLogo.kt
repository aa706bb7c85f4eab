package com.session.sessia_progress

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

/**
 * The animated app logo: a subclass fills [path] and sets up [paint] for a square of the given
 * size in initialize; while running, the logo pulses (alpha and scale) once a second.
 */
abstract class BaseLogo : Drawable(), Animatable {

    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    protected val path = Path()

    /** The logo's colour; null draws it with the business gradient. */
    var color: Int? = null
        set(value) {
            field = value
            rebuild()
        }

    private var size = 0f
    private var running = false
    private var startTime = 0L
    private var baseAlpha = 255

    private val frame = object : Runnable {
        override fun run() {
            if (!running) return
            invalidateSelf()
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS)
        }
    }

    /** Builds the path and paint for a square of [size] px. */
    abstract fun initialize(size: Float, color: Int?)

    private fun rebuild() {
        path.reset()
        paint.shader = null
        if (size > 0f) initialize(size, color)
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        size = min(bounds.width(), bounds.height()).toFloat()
        rebuild()
    }

    override fun draw(canvas: Canvas) {
        if (size <= 0f) return
        val b = bounds
        // One pulse per PERIOD_MS: alpha from 40% to 100%, scale from 90% to 100%.
        val phase = if (running) ((SystemClock.uptimeMillis() - startTime) % PERIOD_MS) / PERIOD_MS.toFloat() else 0f
        val k = ((sin(phase * 2 * PI - PI / 2) + 1) / 2).toFloat()
        val scale = 0.9f + 0.1f * (if (running) k else 1f)
        canvas.save()
        canvas.translate(b.left + (b.width() - size) / 2f, b.top + (b.height() - size) / 2f)
        canvas.scale(scale, scale, size / 2f, size / 2f)
        paint.alpha = (if (running) (102 + 153 * k).toInt() else 255) * baseAlpha / 255
        canvas.drawPath(path, paint)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        baseAlpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun start() {
        if (running) return
        running = true
        startTime = SystemClock.uptimeMillis()
        scheduleSelf(frame, startTime + FRAME_MS)
    }

    override fun stop() {
        running = false
        unscheduleSelf(frame)
        invalidateSelf()
    }

    override fun isRunning(): Boolean = running

    companion object {
        private const val FRAME_MS = 16L
        private const val PERIOD_MS = 1000L
    }
}

// Stand-in for lib.color.picker's ColorPickerView: a ring of hues; a touch on the ring picks the hue under it and tells the listener.
package lib.color.picker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import lib.color.picker.listener.ColorSelectionListener
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

class ColorPickerView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    private val config: ColorPickerConfig
) : View(context, attrs, defStyleAttr) {

    private var listener: ColorSelectionListener? = null

    /** Setting it doesn't tell the listener; a colour off the ring is kept as it is. */
    var color: Int = Color.WHITE
        @JvmName("setColorValue")
        set(value) {
            field = value
            invalidate()
        }

    // Callers set the colour both as a property and through setColor.
    fun setColor(color: Int) {
        this.color = color
    }

    fun setColorSelectionListener(listener: ColorSelectionListener?) {
        this.listener = listener
    }

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val outerRadius get() = min(width, height) / 2f * (1 - config.padding)
    private val innerRadius get() = outerRadius * config.ringInner

    private fun colorAt(degrees: Float) =
        Color.HSVToColor(floatArrayOf(((degrees - config.startAngle) % 360 + 360) % 360, config.saturation, 1f))

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val ringWidth = outerRadius - innerRadius
        if (ringWidth <= 0) return
        // The gradient starts at three o'clock and runs clockwise, like the angles used here.
        ringPaint.shader = SweepGradient(cx, cy, IntArray(7) { colorAt(it * 60f) }, null)
        ringPaint.strokeWidth = ringWidth
        canvas.drawCircle(cx, cy, innerRadius + ringWidth / 2, ringPaint)
        // The picked colour's hue is marked on the ring.
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        val angle = Math.toRadians((hsv[0] + config.startAngle).toDouble())
        val r = innerRadius + ringWidth / 2
        markPaint.style = Paint.Style.FILL
        markPaint.color = color
        canvas.drawCircle(cx + r * cos(angle).toFloat(), cy + r * sin(angle).toFloat(), ringWidth / 2, markPaint)
        markPaint.style = Paint.Style.STROKE
        markPaint.strokeWidth = ringWidth / 8
        markPaint.color = Color.WHITE
        canvas.drawCircle(cx + r * cos(angle).toFloat(), cy + r * sin(angle).toFloat(), ringWidth / 2, markPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val dx = event.x - width / 2f
        val dy = event.y - height / 2f
        if (event.actionMasked == MotionEvent.ACTION_DOWN && hypot(dx, dy) !in innerRadius..outerRadius) return false
        if (event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_MOVE) {
            parent?.requestDisallowInterceptTouchEvent(true)
            color = colorAt(Math.toDegrees(atan2(dy, dx).toDouble()).toFloat())
            listener?.onColorSelected(color)
        }
        return true
    }
}

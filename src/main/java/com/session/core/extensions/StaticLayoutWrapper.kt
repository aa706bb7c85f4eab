package com.session.core.extensions

import android.graphics.Canvas
import android.text.Layout
import android.text.StaticLayout
import java.util.WeakHashMap

/**
 * A StaticLayout drawn at an anchor that follows its alignment: x is the left edge of a normal
 * layout, the centre of a centred one and the right edge of an opposite one. A given height
 * centres the text vertically in it; a given maximum width narrows wider text horizontally around
 * the anchor.
 */
class StaticLayoutWrapper(val staticLayout: StaticLayout) {

    val width: Int get() = staticLayout.width
    val height: Int get() = staticLayout.height
    val lineCount: Int get() = staticLayout.lineCount

    /**
     * The widest line, which may be less than [width].
     */
    val maxLineWidth: Float
        @JvmName("maxLineWidthValue") get() = staticLayout.maxLineWidth

    fun getMaxLineWidth(): Float = maxLineWidth

    /**
     * Alpha (0..255) the next draws use; a layer applies it, so spans with their own colours fade
     * too.
     */
    private var alpha = 255

    fun setAlphaSafety(alpha: Int) {
        this.alpha = alpha.coerceIn(0, 255)
    }

    fun restoreAlpha() {
        alpha = 255
    }

    private fun drawLayout(canvas: Canvas) {
        if (alpha < 255) {
            val count = canvas.saveLayerAlpha(null, alpha)
            staticLayout.draw(canvas)
            canvas.restoreToCount(count)
        } else staticLayout.draw(canvas)
    }

    /**
     * Draws the layout at the canvas origin.
     */
    fun draw(canvas: Canvas) {
        drawLayout(canvas)
    }

    /**
     * Draws at the anchor ([x], [y]); with [h] the text is centred vertically in y..y+h.
     */
    fun draw(canvas: Canvas, x: Number, y: Number, h: Number? = null, maxWidth: Number? = null) {
        val top = if (h == null) y.toFloat() else y.toFloat() + (h.toFloat() - height) / 2f
        val scale = if (maxWidth != null && width > maxWidth.toFloat() && width > 0)
            maxWidth.toFloat() / width else 1f
        val alignOffset = when (staticLayout.alignment) {
            Layout.Alignment.ALIGN_CENTER -> width / 2f
            Layout.Alignment.ALIGN_OPPOSITE -> width.toFloat()
            else -> 0f
        }
        canvas.save()
        canvas.translate(x.toFloat(), top)
        canvas.scale(scale, 1f)
        canvas.translate(-alignOffset, 0f)
        drawLayout(canvas)
        canvas.restore()
    }

    /**
     * Draws centred horizontally on [x] whatever the alignment, and vertically in y..y+h.
     */
    fun drawCenterXY(canvas: Canvas, x: Number, h: Number, y: Number = 0, maxWidth: Number? = null) {
        val scale = if (maxWidth != null && width > maxWidth.toFloat() && width > 0)
            maxWidth.toFloat() / width else 1f
        canvas.save()
        canvas.translate(x.toFloat(), y.toFloat() + (h.toFloat() - height) / 2f)
        canvas.scale(scale, 1f)
        canvas.translate(-width / 2f, 0f)
        drawLayout(canvas)
        canvas.restore()
    }
}

fun StaticLayout.wrap(): StaticLayoutWrapper = StaticLayoutWrapper(this)

@JvmName("wrapLayout")
fun wrap(layout: StaticLayout): StaticLayoutWrapper = layout.wrap()

/**
 * The width of the widest line.
 */
fun Layout.getMaxLineWidth(): Float {
    var max = 0f
    for (i in 0 until lineCount) max = maxOf(max, getLineWidth(i))
    return max
}

@get:JvmName("maxLineWidthOf")
val Layout.maxLineWidth: Float
    get() = getMaxLineWidth()

/**
 * Draws with the anchor at [x], centred vertically in y..y+h.
 */
fun StaticLayoutWrapper.drawCenterY(canvas: Canvas, x: Number, h: Number, y: Number = 0, maxWidth: Number? = null) =
    draw(canvas, x, y, h, maxWidth)

private val savedAlphas = WeakHashMap<Layout, Int>()

/**
 * Sets the alpha of the layout's paint, keeping the original for [restoreAlpha]; the paint may be
 * shared with other layouts.
 */
fun StaticLayout.setAlphaSafety(alpha: Int) {
    if (!savedAlphas.containsKey(this)) savedAlphas[this] = paint.alpha
    paint.alpha = alpha
}

fun StaticLayout.restoreAlpha() {
    savedAlphas.remove(this)?.let { paint.alpha = it }
}

fun setAlphaSafety(sl: StaticLayoutWrapper, alpha: Int) = sl.setAlphaSafety(alpha)

fun restoreAlpha(sl: StaticLayoutWrapper) = sl.restoreAlpha()

fun drawCenterXY(sl: StaticLayoutWrapper, canvas: Canvas, x: Number, h: Number, y: Number = 0, maxWidth: Number? = null) =
    sl.drawCenterXY(canvas, x, h, y, maxWidth)

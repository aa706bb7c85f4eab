package com.session.core.extensions

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import com.garraria.AppResources

/**
 * An EXACTLY measure spec of [size].
 */
fun getMeasureSpec(size: Int): Int = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

@JvmName("getMeasureSpecOf")
fun Int.getMeasureSpec(): Int = getMeasureSpec(this)

@get:JvmName("measureSpecOf")
val Int.measureSpec: Int
    get() = getMeasureSpec(this)

/**
 * The size part of a measure spec.
 */
fun getMeasureSize(measureSpec: Int): Int = View.MeasureSpec.getSize(measureSpec)

@JvmName("getMeasureSizeOf")
fun Int.getMeasureSize(): Int = getMeasureSize(this)

fun getDisplayWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

fun getDisplayHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

val displayWidth: Int
    @JvmName("displayWidth") get() = getDisplayWidth()

val displayHeight: Int
    @JvmName("displayHeight") get() = getDisplayHeight()

/**
 * This many dp in pixels.
 */
fun Int.getDp(): Float = this * AppResources.density

fun getCurrentTime(): Long = System.currentTimeMillis()

fun getRandomInt(): Int = kotlin.random.Random.nextInt(0, Int.MAX_VALUE)

/**
 * Null for zero.
 */
fun noZero(value: Double): Double? = if (value == 0.0) null else value

@JvmName("noZeroOf")
fun Double.noZero(): Double? = noZero(this)

@get:JvmName("noZeroValue")
val Double.noZero: Double?
    get() = noZero(this)

/**
 * Sets the rect from its left, top, width and height.
 */
fun Rect.setWH(left: Number, top: Number, width: Number, height: Number): Rect {
    val l = left.toInt()
    val t = top.toInt()
    set(l, t, l + width.toInt(), t + height.toInt())
    return this
}

fun RectF.setWH(left: Number, top: Number, width: Number, height: Number): RectF {
    val l = left.toFloat()
    val t = top.toFloat()
    set(l, t, l + width.toFloat(), t + height.toFloat())
    return this
}

@JvmName("setWHOf")
fun setWH(rect: Rect, left: Number, top: Number, width: Number, height: Number): Rect =
    rect.setWH(left, top, width, height)

@JvmName("setWHOf")
fun setWH(rect: RectF, left: Number, top: Number, width: Number, height: Number): RectF =
    rect.setWH(left, top, width, height)

/**
 * The colour with its alpha replaced by [alpha] (0..255).
 */
fun colorWithAlpha(color: Int, alpha: Int): Int =
    Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))

/**
 * [color1] blended toward [color2] by [ratio] (0 gives color1, 1 gives color2), channel by
 * channel, alpha included.
 */
fun mixColors(color1: Int, color2: Int, ratio: Float): Int {
    val k = ratio.coerceIn(0f, 1f)
    fun mix(a: Int, b: Int) = (a + (b - a) * k + 0.5f).toInt()
    return Color.argb(
        mix(Color.alpha(color1), Color.alpha(color2)),
        mix(Color.red(color1), Color.red(color2)),
        mix(Color.green(color1), Color.green(color2)),
        mix(Color.blue(color1), Color.blue(color2))
    )
}

@JvmName("mixColorsOf")
fun Int.mixColors(color2: Int, ratio: Float): Int = mixColors(this, color2, ratio)

/**
 * True when white text reads better than black on this colour (perceived luminance below half).
 */
fun Int.isDarkColor(): Boolean {
    val luminance = (0.299 * Color.red(this) + 0.587 * Color.green(this) + 0.114 * Color.blue(this)) / 255
    return luminance < 0.5
}

fun Paint.setShadowLayerSafe(radius: Float, dx: Float, dy: Float, color: Int) {
    setShadowLayer(radius, dx, dy, color)
}

@JvmName("setShadowLayerSafeOf")
fun setShadowLayerSafe(paint: Paint, radius: Float, dx: Float, dy: Float, color: Int) =
    paint.setShadowLayerSafe(radius, dx, dy, color)

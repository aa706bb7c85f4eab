package com.garraria

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat

/** Drawables made in code: rounded fills and strokes, pressed states, ripples, layers, text icons. */
object DrawableUtils {

    /** A fill of the colour with rounded corners (radius in pixels). */
    @JvmStatic
    fun Round(color: Int, radius: Float): GradientDrawable = GradientDrawable().apply {
        setColor(color)
        cornerRadius = radius
    }

    @JvmStatic
    fun Round(color: Int, radius: Int): GradientDrawable = Round(color, radius.toFloat())

    /** A rounded outline of the colour, strokeWidth and radius in pixels. */
    @JvmStatic
    fun RoundStroke(color: Int, strokeWidth: Float, radius: Float): GradientDrawable = GradientDrawable().apply {
        setColor(0)
        setStroke(Math.round(strokeWidth).coerceAtLeast(1), color)
        cornerRadius = radius
    }

    /** A rounded fill of color that turns highlightColor while pressed. */
    @JvmStatic
    fun HighlightRound(color: Int, highlightColor: Int, radius: Float): StateListDrawable = StateListDrawable().apply {
        addState(intArrayOf(android.R.attr.state_pressed), Round(highlightColor, radius))
        addState(intArrayOf(), Round(color, radius))
    }

    /** A rounded fill of color with a touch ripple of rippleColor. */
    @JvmStatic
    fun Ripple(color: Int, rippleColor: Int, radius: Int): RippleDrawable =
        RippleDrawable(ColorStateList.valueOf(rippleColor), Round(color, radius), Round(-1, radius))

    /** The drawables drawn on top of each other, the first at the bottom. */
    @JvmStatic
    fun Combine(vararg drawables: Drawable): LayerDrawable = LayerDrawable(drawables)

    /** An oval filled with the colour, for a ShapeDrawable. */
    @JvmStatic
    fun ColorShape(color: Int): OvalShape = object : OvalShape() {
        override fun draw(canvas: Canvas, paint: Paint) {
            paint.color = color
            paint.style = Paint.Style.FILL
            super.draw(canvas, paint)
        }
    }

    /**
     * The drawable resource as an inline text icon of w x h pixels followed by padding pixels of
     * space; an unknown resource gives an empty text.
     */
    @JvmStatic
    fun Icon(resId: Int, w: Int, h: Int, padding: Int): CharSequence {
        val drawable = try {
            ContextCompat.getDrawable(AppContext.get(), resId)
        } catch (e: Exception) {
            null
        } ?: return ""
        drawable.setBounds(0, 0, w, h)
        val icon = InsetDrawable(drawable, 0, 0, padding, 0).apply { setBounds(0, 0, w + padding, h) }
        return SpannableString("\u00A0").apply {
            setSpan(ImageSpan(icon, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}

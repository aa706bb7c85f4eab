/*
 * A TextView that draws its own background beneath its text. onDraw fills a rounded rect with
 * either a solid color or the business gradient, dims the fill while pressed, and adds an optional
 * border before letting TextView draw the text. The setters only store state and invalidate, so
 * the next draw picks up the change. The text colour comes from color and customTextColor through
 * updateTextColor. Subclasses can change the height, corner radius and text size through the open
 * getters.
 */
package com.session.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.Paints

/**
 * The app's button: white text on a rounded rect filled with the business gradient, or with
 * color when one is set. Its height is fixed by getPredefinedHeight.
 */
open class BaseUIButtonGradient(context: Context) : TextView(context) {
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val rect = RectF()
    private var strokeWidth = 0f
    private var strokeColor = Color.TRANSPARENT
    private var strokeColorPressed = Color.TRANSPARENT
    private var customTextColor: Int? = null

    /** Solid fill instead of the gradient; null for the gradient. */
    var color: Int? = null
        set(value) {
            field = value
            updateTextColor()
            invalidate()
        }

    open fun getPredefinedHeight(): Int = AppConst.HeightButton

    open fun getRoundSize(): Int = Dimens.d8

    open fun getPredefinedTextSize(): Int = 16

    /**
     * This block calls the open getPredefinedTextSize, so an override runs before the subclass's
     * own properties are set and must not read them.
     */
    init {
        gravity = Gravity.CENTER
        isClickable = true
        isFocusable = true
        setPadding(Dimens.d16, 0, Dimens.d16, 0)
        Paints.SetText(this, PaintsSessia.FontMedium, getPredefinedTextSize(), Color.WHITE)
        // Keeps onDraw called, so the custom background is painted.
        setWillNotDraw(false)
    }

    fun setColor(color: Int) {
        this.color = color
    }

    /** Text colour kept whatever the fill. */
    fun setCustomTextColor(color: Int) {
        customTextColor = color
        updateTextColor()
    }

    fun setStrokeWidth(width: Float) {
        strokeWidth = width
        invalidate()
    }

    /** Border colour, and its colour while pressed. */
    fun setStrokeColor(color: Int, pressedColor: Int) {
        strokeColor = color
        strokeColorPressed = pressedColor
        invalidate()
    }

    /**
     * customTextColor always wins; otherwise a white fill gets the accent colour, and any other
     * fill, including the gradient, gets white text.
     */
    private fun updateTextColor() {
        // White text reads on the gradient; on a white fill the accent is used.
        setTextColor(customTextColor ?: if (color == Color.WHITE) AppConst.ColorButton else Color.WHITE)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // A disabled button is shown at half opacity.
        alpha = if (enabled) 1f else 0.5f
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Pressing changes the fill alpha and the border colour, so the view must redraw.
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height is forced to the predefined value whatever the parent offers; only the width
        // follows the parent.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(getPredefinedHeight(), View.MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas) {
        val round = getRoundSize().toFloat()
        // The rect is inset by half the stroke so the border stays inside the view: with a stroke
        // of 2, it spans from 1 to width minus 1.
        val inset = strokeWidth / 2f
        rect.set(inset, inset, width - inset, height - inset)
        val fill = color
        if (fill != null) {
            fillPaint.shader = null
            fillPaint.color = fill
        } else {
            // A new gradient is built on every draw so it always spans the current width.
            fillPaint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f,
                AppConst.ColorBusinessGradient1, AppConst.ColorBusinessGradient2, Shader.TileMode.CLAMP)
        }
        // Alpha 200 out of 255 dims the fill while pressed. In the gradient branch nothing resets
        // the alpha, so the reset after drawing keeps the next frame opaque.
        if (isPressed) fillPaint.alpha = 200
        canvas.drawRoundRect(rect, round, round, fillPaint)
        fillPaint.alpha = 255
        if (strokeWidth > 0f) {
            strokePaint.strokeWidth = strokeWidth
            strokePaint.color = if (isPressed) strokeColorPressed else strokeColor
            canvas.drawRoundRect(rect, round, round, strokePaint)
        }
        // The text is drawn last, on top of the fill and the border.
        super.onDraw(canvas)
    }
}

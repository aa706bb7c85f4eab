package com.session.core

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.garraria.Dimens

/**
 * Rounded corners of screens (under the header) and of grid cards.
 */
object AppConstKt {
    /** Background of lists behind grid cards. */
    private const val ColorGridBackground = 0xFFF2F3F7.toInt()

    @JvmStatic val roundScreenConst: Int = Dimens.d16
    @JvmStatic val roundGridConst: Int = Dimens.d12
    @JvmStatic val roundGridConstF: Float get() = roundGridConst.toFloat()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val path = Path()
    private val rect = RectF()

    /** Paints the area between rect and its rounded version (radius round) with color. */
    private fun drawCorners(canvas: Canvas, rect: RectF, round: Float, color: Int, top: Boolean, bottom: Boolean) {
        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(rect, Path.Direction.CW)
        val radii = floatArrayOf(
            if (top) round else 0f, if (top) round else 0f,
            if (top) round else 0f, if (top) round else 0f,
            if (bottom) round else 0f, if (bottom) round else 0f,
            if (bottom) round else 0f, if (bottom) round else 0f
        )
        path.addRoundRect(rect, radii, Path.Direction.CW)
        paint.shader = null
        paint.color = color
        canvas.drawPath(path, paint)
    }

    /**
     * Rounds the top of the screen content that starts at y top: the two top corners are painted
     * with color (the header's colour; 0 = the business gradient). round 0 = roundScreenConst.
     */
    @JvmStatic
    @JvmOverloads
    fun drawScreenRound(canvas: Canvas, round: Int, top: Int, color: Int = 0) {
        val r = (if (round > 0) round else roundScreenConst).toFloat()
        rect.set(0f, top.toFloat(), canvas.width.toFloat(), top + r)
        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(rect, Path.Direction.CW)
        rect.bottom = top + r * 2
        path.addRoundRect(rect, floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f), Path.Direction.CW)
        if (color == 0) {
            paint.shader = LinearGradient(0f, 0f, canvas.width.toFloat(), 0f,
                AppConst.ColorBusinessGradient1, AppConst.ColorBusinessGradient2, Shader.TileMode.CLAMP)
        } else {
            paint.shader = null
            paint.color = color
        }
        canvas.save()
        canvas.clipRect(0f, top.toFloat(), canvas.width.toFloat(), top + r)
        canvas.drawPath(path, paint)
        canvas.restore()
        paint.shader = null
    }

    /** Fills the band from top to bottom with the business gradient (behind a shell header). */
    @JvmStatic
    fun drawShellGradient(canvas: Canvas, top: Int, bottom: Int) {
        paint.shader = LinearGradient(0f, 0f, canvas.width.toFloat(), 0f,
            AppConst.ColorBusinessGradient1, AppConst.ColorBusinessGradient2, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, top.toFloat(), canvas.width.toFloat(), bottom.toFloat(), paint)
        paint.shader = null
    }

    /** Rounds a grid card drawn in rect by painting its corners with the list background. */
    @JvmStatic
    fun drawGridRound(canvas: Canvas, rect: RectF) {
        drawCorners(canvas, rect, roundGridConstF, ColorGridBackground, top = true, bottom = true)
    }

    @JvmStatic
    fun drawGridRound(canvas: Canvas, view: View) {
        rect.set(0f, 0f, view.width.toFloat(), view.height.toFloat())
        drawGridRound(canvas, RectF(rect))
    }

    /** A white card background with grid corners. */
    @JvmStatic
    fun createGridRoundDrawable(): Drawable = GradientDrawable().apply {
        setColor(0xFFFFFFFF.toInt())
        cornerRadius = roundGridConstF
    }
}

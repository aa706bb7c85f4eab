/*
 * Draws a logo made of two fixed SVG path strings, an inner shape and an outer frame, into the
 * shared path and paint of BaseLogo. initialize scales both shapes into a size-by-size square with
 * one matrix, so they stay aligned with each other. It then colors the paint with the given color
 * or, when color is null, a vertical gradient.
 */
package com.session.sessia_progress

import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.Shader
import androidx.core.graphics.PathParser
import com.session.core.AppConst

class SessiaLogo: BaseLogo() {

    companion object {

        /**
         * These are the bounds of the coordinate space both path strings use; one matrix maps this
         * box onto the target square.
         */
        private val viewPortWidth = 95.11f
        private val viewPortHeight = 94.63f

        internal val sessiaLogoPathStringInner = "M41.25,45.67H31.39a4.54,4.54,0,0,1-3-1.34A4.59,4.59,0,0,1,27,41.13h0V31.6h0a1.62,1.62,0,0,1,0-.22A4.59,4.59,0,0,1,31.58,27H48.4c.16,0,.26,0,.38,0a3.05,3.05,0,1,0,0-6.1H31.59A10.69,10.69,0,0,0,20.94,31.6h0v9.56h0A10.7,10.7,0,0,0,31.62,51.77H61.79a4.59,4.59,0,0,1,4.35,4.53h0v8.55h0v.21a4.59,4.59,0,0,1-4.54,4.35H24a3.05,3.05,0,1,0,0,6.1H61.63A10.7,10.7,0,0,0,72.24,64.87h0V56.1h0A10.7,10.7,0,0,0,61.78,45.67H41.25Z"
        internal val sessiaLogoPathStringOuter = "M95.11,84V31.58h0A10.69,10.69,0,0,0,84.5,20.94H69A3.05,3.05,0,1,0,69,27H84.66A4.6,4.6,0,0,1,89,31.57h0V84h0a1.55,1.55,0,0,1,0,.22,4.62,4.62,0,0,1-4.32,4.34H10.47A4.59,4.59,0,0,1,6.12,84h0V10.68h0c0-.07,0-.14,0-.22a4.54,4.54,0,0,1,1.34-3A4.59,4.59,0,0,1,10.67,6.1H92.11a3,3,0,0,0,0-6.09H10.65A10.7,10.7,0,0,0,0,10.68H0V84H0A10.68,10.68,0,0,0,10.56,94.61H84.43A10.71,10.71,0,0,0,95.11,84Z"
        /**
         * Each path is parsed once, on first use, and then shared by every instance.
         */
        private val logoPathInner by lazy { PathParser.createPathFromPathData(sessiaLogoPathStringInner) }
        private val logoPathOuter by lazy { PathParser.createPathFromPathData(sessiaLogoPathStringOuter) }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private fun initPaint(size: Float, color: Int?) {
        // With null, the gradient spans y 0 to size and repeats beyond it; when a color is given,
        // the shader is left untouched.
        if (color != null) paint.color = color
        else paint.shader = LinearGradient(0f, 0f, 0f, size, AppConst.ColorBusinessGradient1, AppConst.ColorBusinessGradient2, Shader.TileMode.REPEAT)
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private fun initPath(size: Float) {
        val matrix = Matrix()
        // Unlike the inset margin in KickbacksLogo, this fills the whole square. Example: size 100
        // gives a scale of min(100/95.11, 100/94.63), about 1.051, so the shape is 100 wide and
        // about 99.5 tall, centered with about 0.25 above and below.
        matrix.setRectToRect(RectF(0f, 0f, viewPortWidth, viewPortHeight), RectF(0f, 0f, size, size), Matrix.ScaleToFit.CENTER)
        path.addPath(logoPathInner, matrix)
        // Both shapes are added with the same matrix, so the frame and the inner shape keep their
        // relative placement.
        path.addPath(logoPathOuter, matrix)
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    override fun initialize(size: Float, color: Int?) {
        initPath(size)
        initPaint(size, color)
    }

}

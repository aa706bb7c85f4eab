/*
 * Draws a logo from fixed SVG path data into the shared path and paint of BaseLogo. initialize
 * scales the parsed path into a square of the given size, inset by a margin. It then colors the
 * paint with the given color or, when color is null, a vertical gradient spanning that size.
 */
package com.session.sessia_progress

import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.Shader
import androidx.core.graphics.PathParser
import com.session.core.AppConst

class KickbacksLogo: BaseLogo() {

    companion object {

        /**
         * These are the bounds of the coordinate space the path data is written in; setRectToRect
         * maps this box onto the target square.
         */
        private val viewPortWidth = 111.6f
        private val viewPortHeight = 138.2f

        internal val kickbacksLogoPathStringInner = "M54.3,64.4l45.1-50.1c2.7-3.1,2.5-7.8-0.6-10.5C95.8,1,91.1,1.3,88.4,4.3L14.9,85.9\n" +
                "\tV7.3C14.8,3.2,11.4-0.1,7.3,0C3.4,0.1,0.2,3.2,0,7.1v123.6c0.1,4.1,3.5,7.4,7.6,7.3c3.9-0.1,7.1-3.2,7.3-7.1v-22.7l29.4-32.7\n" +
                "\tl54.2,60.2c2.7,3.1,7.4,3.4,10.5,0.7s3.4-7.4,0.7-10.5c-0.1-0.1-0.1-0.1-0.2-0.2L54.3,64.4z"
        /**
         * The path is parsed once, on first use, and then shared by every instance.
         */
        private val logoPathInner by lazy { PathParser.createPathFromPathData(kickbacksLogoPathStringInner) }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private fun initPaint(size: Float, color: Int?) {
        // When a color is given, the shader is left as it is. With null, the gradient runs from y
        // 0 to y size and repeats beyond it.
        if (color != null) paint.color = color
        else paint.shader = LinearGradient(0f, 0f, 0f, size, AppConst.ColorBusinessGradient1, AppConst.ColorBusinessGradient2, Shader.TileMode.REPEAT)
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private fun initPath(size: Float) {
        // Example: size 100 gives offset 10 and target 10..90. The scale is min(80/111.6,
        // 80/138.2), about 0.579, so the shape is 80 tall and about 64.6 wide, centered at x 17.7
        // to 82.3.
        val offset = size*0.1f
        val matrix = Matrix()
        val inner = offset to size - offset
        matrix.setRectToRect(RectF(0f, 0f, viewPortWidth, viewPortHeight), RectF(inner.first, inner.first, inner.second, inner.second), Matrix.ScaleToFit.CENTER)
        path.addPath(KickbacksLogo.logoPathInner, matrix)
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    override fun initialize(size: Float, color: Int?) {
        initPath(size)
        initPaint(size, color)
    }

}

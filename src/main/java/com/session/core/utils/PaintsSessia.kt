package com.session.core.utils

import android.widget.TextView
import com.garraria.Paints

/**
 * Text styles of the app: its font in black, accent and gray.
 */
object PaintsSessia {
    const val Font = "OpenSans-Regular.ttf"
    const val FontMedium = "OpenSans-SemiBold.ttf"

    const val ColorBlack = 0xFF000000.toInt()
    const val ColorAccent = 0xFF613BFE.toInt()
    const val ColorGray = 0xFF999999.toInt()
    const val ColorBlue = 0xFF2F80ED.toInt()

    @JvmStatic
    fun SetText(view: TextView, size: Int, color: Int) = Paints.SetText(view, Font, size, color)

    @JvmStatic
    fun SetBlack(view: TextView, size: Int) = SetText(view, size, ColorBlack)

    @JvmStatic
    fun SetAccent(view: TextView, size: Int) = SetText(view, size, ColorAccent)

    @JvmStatic
    fun SetGray(view: TextView, size: Int) = SetText(view, size, ColorGray)
}

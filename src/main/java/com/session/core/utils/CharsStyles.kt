package com.session.core.utils

import com.garraria.CharsStyler

// Styles for the text a CharsStyler appends next: the app's colours and fonts.

fun CharsStyler.black(): CharsStyler = color(PaintsSessia.ColorBlack)

fun CharsStyler.gray(): CharsStyler = color(PaintsSessia.ColorGray)

fun CharsStyler.accent(): CharsStyler = color(PaintsSessia.ColorAccent)

fun CharsStyler.blue(): CharsStyler = color(PaintsSessia.ColorBlue)

fun CharsStyler.medium(): CharsStyler = font(PaintsSessia.FontMedium)

fun CharsStyler.regular(): CharsStyler = font(PaintsSessia.Font)

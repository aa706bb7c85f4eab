package com.session.core

import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader

/** A fill paint with the business gradient running left to right over width. */
fun AppConst.createGradient(width: Int): Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.FILL
    shader = LinearGradient(0f, 0f, width.toFloat(), 0f, ColorBusinessGradient1, ColorBusinessGradient2, Shader.TileMode.CLAMP)
}

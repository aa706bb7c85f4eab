package com.session.core.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.view.View
import android.widget.ImageView
import com.garraria.Logger
import com.garraria.ToastHelper
import com.garraria.ui.ImageTarget

/** Tells the user about a pick; key names the message in the log. */
fun View.showMsg(msg: String, key: String? = null) {
    if (key != null) Logger.send("PickFile", key, "")
    ToastHelper.show(msg)
}

/**
 * Shows the picked bitmap (of the file path) in the view that started the pick: cut in the middle
 * to ratio ("w:h", or a number w/h) and, with circleMask, to a circle.
 */
fun setPhotoFile(waiter: View, ratio: String, bitmap: Bitmap, path: String, circleMask: Boolean) {
    val aspect = ratio.split(':').let { parts ->
        if (parts.size == 2) parts[0].toFloatOrNull()?.let { w -> parts[1].toFloatOrNull()?.takeIf { it > 0f }?.let { w / it } }
        else ratio.toFloatOrNull()
    } ?: (bitmap.width.toFloat() / bitmap.height)
    var w = bitmap.width
    var h = (w / aspect).toInt()
    if (h > bitmap.height) {
        h = bitmap.height
        w = (h * aspect).toInt()
    }
    var result = Bitmap.createBitmap(bitmap, (bitmap.width - w) / 2, (bitmap.height - h) / 2, w.coerceAtLeast(1), h.coerceAtLeast(1))
    if (circleMask) {
        val circle = Bitmap.createBitmap(result.width, result.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(result, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        Canvas(circle).drawCircle(result.width / 2f, result.height / 2f, minOf(result.width, result.height) / 2f, paint)
        result = circle
    }
    when (waiter) {
        is ImageTarget -> waiter.Set(result, true)
        is ImageView -> waiter.setImageBitmap(result)
    }
}

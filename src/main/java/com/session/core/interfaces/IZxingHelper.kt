package com.session.core.interfaces

import android.content.Context
import android.graphics.Bitmap

/**
 * QR codes: a scanning view and encoding text as a bitmap.
 */
interface IZxingHelper {
    fun createView(context: Context): IZxingView

    fun encodeAsBitmap(str: String, size: Int): Bitmap?

    fun encodeAsBitmap(str: String, size: Int, onColor: Int, offColor: Int): Bitmap?

    /**
     * [border] is the quiet zone around the code, in modules.
     */
    fun encodeAsBitmap(str: String, size: Int, onColor: Int, offColor: Int, border: Int): Bitmap?
}

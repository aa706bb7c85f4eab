/*
 * Adapts a bitmap callback to accept a Drawable: it passes on the bitmap of a BitmapDrawable, and
 * null for any other drawable or for null.
 */
package com.session.wallet.ui

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

internal class DrawableCallback(private val callback: (Bitmap?) -> Unit) : (Drawable?) -> Unit {
    override fun invoke(it: Drawable?) {
        callback.invoke((it as? BitmapDrawable)?.bitmap)
    }
}

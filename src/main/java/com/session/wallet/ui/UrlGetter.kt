/*
 * Returns a cached bitmap at once; otherwise it starts a load, returns null and passes the loaded
 * bitmap, or null, to the callback.
 */
package com.session.wallet.ui

import android.graphics.Bitmap
import com.garraria.image.ImageLoader

internal object UrlGetter : (
    String,
    (Bitmap?) -> Unit
) -> Bitmap? {
    override fun invoke(source: String, callback: (Bitmap?) -> Unit): Bitmap? {
        return ImageLoader.getBitmapFromMemCache(source) ?: run {
            ImageLoader.Load(DrawableCallback(callback = callback), source)
            null
        }
    }
}

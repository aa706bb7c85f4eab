package com.session.wallet.ui.utils

import android.graphics.Bitmap
import android.view.View

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Thread-safe getter for images.
 * Caches the image once loaded and invalidates the panel when it arrives through the callback.
 */
class BitmapGetter(
    private val panel: View,
    private val source: String,
    private val getter: (String, (Bitmap?) -> Unit) -> Bitmap?
) {
    private var cache: Bitmap? = null
    private val atomic = AtomicBoolean()

    /**
     * Gets an image identified by the source
     */
    fun getBitmap(): Bitmap? {
        var bitmap = cache
        // Only the caller that flips the flag starts a load; other callers get null until the
        // cache fills.
        if (bitmap == null && atomic.compareAndSet(false, true)) {
            bitmap = getter(source) {
                cache = it
                // Cleared even for a null result, so a later call can retry.
                atomic.set(false)
                if (cache != null) {
                    panel.invalidate()
                }
            }
            if (bitmap != null) {
                cache = bitmap
                atomic.set(false)
            }
        }
        return bitmap
    }
}

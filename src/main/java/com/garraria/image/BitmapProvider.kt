/*
 * Declares a single source that returns a Bitmap or null.
 */
package com.garraria.image

import android.graphics.Bitmap

interface BitmapProvider {
    fun findBitmap(): Bitmap?
}

/*
 * Declares bitmap analysis whose result reaches callback as a nullable Double.
 */
package com.session.core.interfaces

import android.graphics.Bitmap

interface IFirebaseMLHelper {
    fun analyzeBitmap(bitmap: Bitmap, callback: (Double?)->Unit)
}

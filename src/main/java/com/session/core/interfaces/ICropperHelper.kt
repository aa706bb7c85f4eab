/*
 * Declares an image crop operation on a bitmap, with the cropped bitmap handed back through
 * callback.
 */
package com.session.core.interfaces

import android.graphics.Bitmap
import com.garraria.image.CropType

interface ICropperHelper {
    fun perform(ctx: android.content.Context, bitmap: Bitmap, type: CropType, value: Int? = null, callback: (Bitmap)->Unit)
}

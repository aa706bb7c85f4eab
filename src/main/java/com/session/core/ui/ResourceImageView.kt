/*
 * Shows a named resource image. setResource shows the bitmap ResourceHelper returns at once, or
 * clears the view when there is none. A loaded bitmap from the callback is set later on the view's
 * thread, but only if the name is still the current resource.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Bitmap
import com.session.core.utils.ResourceHelper
import com.garraria.image.LoaderImageView

/**
 * An image view showing an app resource image by name, loaded or downloaded through
 * ResourceHelper.
 */
open class ResourceImageView(context: Context) : LoaderImageView(context) {
    private var resource: String? = null
    private var crop = false

    fun isCrop(): Boolean = crop

    /**
     * Records crop on every Set, so isCrop reports the last shown image and the callback reuses
     * it.
     */
    override fun Set(bitmap: Bitmap?, crop: Boolean) {
        this.crop = crop
        super.Set(bitmap, crop)
    }

    fun setResource(name: String, crop: Boolean) {
        resource = name
        this.crop = crop
        val bitmap = ResourceHelper.getBitmapOrDownload(name, 2.0, null) { loaded ->
            if (loaded != null && name == resource) post { Set(loaded, this.crop) }
        }
        if (bitmap != null) Set(bitmap, crop) else Clear()
    }
}

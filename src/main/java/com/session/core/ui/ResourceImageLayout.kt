package com.session.core.ui

import android.content.Context
import com.session.core.utils.ResourceHelper
import com.garraria.ui.ImageLayout

/**
 * An image layout showing an app resource image by name (for example "ic_search_white_svg"),
 * loaded or downloaded through ResourceHelper; svg images take the svg colour.
 */
open class ResourceImageLayout(context: Context) : ImageLayout(context) {
    private var resource: String? = null
    private var crop = false
    private var svgColor: Int? = null

    fun setResource(name: String, crop: Boolean) {
        resource = name
        this.crop = crop
        load()
    }

    fun setSvgColor(color: Int?) {
        svgColor = color
        if (resource != null) load()
    }

    private fun load() {
        val name = resource ?: return
        val bitmap = ResourceHelper.getBitmapOrDownload(name, 2.0, svgColor) { loaded ->
            // A later setResource wins over a download still running for an older name.
            if (loaded != null && name == resource) post { Set(loaded, crop) }
        }
        if (bitmap != null) Set(bitmap, crop) else Clear()
    }
}

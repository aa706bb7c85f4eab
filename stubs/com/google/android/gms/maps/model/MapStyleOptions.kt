// Stand-in for Google Maps' MapStyleOptions: a map style given as JSON, read from a raw resource.
package com.google.android.gms.maps.model

import android.content.Context

class MapStyleOptions(val json: String) {
    companion object {
        /** Throws Resources.NotFoundException when there is no such resource. */
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int) =
            MapStyleOptions(context.resources.openRawResource(resourceId).use { String(it.readBytes()) })
    }
}

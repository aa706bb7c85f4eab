package com.session.core.interfaces

import android.content.Context
import android.view.View

/**
 * The store's photo gallery, to pick photos from.
 */
interface IMarketGalleryHelper {
    /**
     * The gallery screen of the store; [completionCallback] gets the picked photos, name to url.
     */
    fun createScreenMarketGallery(
        context: Context,
        packMarketId: Int,
        completionCallback: (result: Map<String, String>) -> Unit
    ): View
}

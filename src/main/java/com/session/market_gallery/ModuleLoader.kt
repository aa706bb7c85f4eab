/*
 * Makes the market gallery module available to the rest of the app. On load it registers itself as
 * the gallery helper under the interface name and maps three URL patterns to screen class names.
 * When asked for a gallery screen, it builds one.
 */
package com.session.market_gallery

import android.content.Context

import androidx.annotation.Keep

import com.session.core.Urls
import com.session.core.interfaces.IMarketGalleryHelper
import com.session.market_gallery.ui.UIScreenMarketGallery
import com.garraria.modules.Helpers
import com.garraria.modules.IModuleLoader

@Keep
class ModuleLoader : IModuleLoader(), IMarketGalleryHelper {
    override val name: String
        get() = "Market gallery"

    override fun onLoad() {
        super.onLoad()
        Helpers.register("com.session.core.interfaces.IMarketGalleryHelper", this)
        // Each %d is a numeric path segment. The first segment is the store id, which
        // UIItemPhotoAdd fills when it opens the add route.
        Urls.registerUrl("/shop/gallery/%d", "com.session.market_gallery.ui.UIScreenMarketGallery")
        Urls.registerUrl(
            "/shop/gallery/%d/photo/edit/%d",
            "com.session.market_gallery.ui.UIScreenMarketGalleryEditPhoto"
        )
        // The add route has no photo id, but it resolves to the same edit screen class as the edit
        // route above.
        Urls.registerUrl(
            "/shop/gallery/%d/photo/add",
            "com.session.market_gallery.ui.UIScreenMarketGalleryEditPhoto"
        )
    }

    /**
     * The store id and the callback are passed to the screen constructor unchanged. The callback
     * gets the screen's result as a string map.
     */
    override fun createScreenMarketGallery(
        context: Context,
        packMarketId: Int,
        completionCallback: (result: Map<String, String>) -> Unit
    ): UIScreenMarketGallery {
        return UIScreenMarketGallery(context, packMarketId, completionCallback)
    }
}

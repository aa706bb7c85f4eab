package com.session.market

import com.session.core.utils.BitmapHelper
import com.garraria.ui.ImageTarget

/**
 * Pictures of the store's showcase.
 */
object MarketBitmapHelper {
    /**
     * The picture of a showcase entry that has no image of its own: a placeholder made from its
     * name.
     */
    @JvmStatic
    fun LoadShowcase(target: ImageTarget, name: String?) {
        BitmapHelper.loadPlaceholder(target, name)
    }
}

/*
 * Shows one goods picture in a 4:3 image layout, loading url or, without it, a placeholder from
 * title. The layout crops unless fitPreview is set.
 */
package com.session.market.ui.store.main.showcase.detail

import android.content.Context
import android.graphics.Bitmap
import com.session.core.ui.ImageLayout4x3
import com.session.core.utils.BitmapHelper
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemMarketDetailImage(context: Context) : BaseViewItem<DataItemMarketDetailImage>(context) {
    private var fit = false

    private val image = object : ImageLayout4x3(context) {
        // Every bitmap set here, by the loader or the placeholder, is cropped or fitted by the
        // row's current fit flag, whatever crop the caller passes.
        override fun Set(bitmap: Bitmap, crop: Boolean) {
            super.Set(bitmap, !fit)
        }
    }

    init {
        addView(image, LPR.createMW().get())
    }

    override fun setData(data: DataItemMarketDetailImage) {
        // Set before loading starts, so the bitmap set afterwards uses this row's value.
        fit = data.fitPreview
        val url = data.url
        if (url != null) ImageLoader.Load(image, url)
        else BitmapHelper.loadPlaceholder(image, data.title)
    }
}

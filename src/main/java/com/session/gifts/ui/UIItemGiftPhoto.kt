/*
 * Shows the gift's image cropped to fill a box whose height is always three quarters of the width
 * it gets. setData builds a quality-preset URL from the "image" field and passes it, with the
 * gift's name, to BitmapHelper.
 */
package com.session.gifts.ui

import android.content.Context
import android.widget.ImageView
import com.session.core.extensions.getMeasureSize
import com.session.core.extensions.getMeasureSpec
import com.session.core.utils.BitmapHelper
import com.garraria.image.ImageQualitySettings
import com.garraria.image.LoaderImageView
import com.garraria.image.createImageUrl
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.string

/**
 * The gift's picture across the width, 4:3; a placeholder made from the name when it has none.
 */
internal class UIItemGiftPhoto(context: Context) : BaseViewItem<DataItemDynamic>(context) {
    private val image = LoaderImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(image, LPR.create().get())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the height spec is replaced. A width of 1080 px gives a height of 810, and integer
        // division drops fractions, so 1001 gives 750.
        super.onMeasure(widthMeasureSpec, getMeasureSpec(getMeasureSize(widthMeasureSpec) * 3 / 4))
    }

    override fun setData(data: DataItemDynamic) {
        // With no "image" field the URL stays null and no URL is built.
        val url = data.string("gift", "image")?.let { createImageUrl(it, ImageQualitySettings.ONE_TILE_4x3_PRESET) }
        BitmapHelper.Load(image, data.string("gift", "name"), null, url)
    }
}

/*
 * List row for choosing a market, showing its name in black size-16 text limited to three lines
 * beside a logo. The logo slot is sized d80 by d60, with equal top and bottom margins.
 */
package com.session.market.ui

import android.content.Context
import android.widget.RelativeLayout
import com.session.core.utils.BitmapHelper
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.image.ImageLoader
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemMarketForSelector(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {
    init {
        PaintsSessia.SetBlack(textViewDemo, 16)
        textViewDemo.maxLines = 3
        imageViewDemo.layoutParams = (imageViewDemo.layoutParams as RelativeLayout.LayoutParams).apply{
            width = Dimens.d80
            height = Dimens.d60
            topMargin = Dimens.d3
            bottomMargin = topMargin
        }
    }
    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // A missing name becomes an empty string, which the placeholder below is then built from.
        val name = data.getString("", "name")

        textViewDemo.text = name
        // Without logo_image, a placeholder bitmap generated from the name is loaded instead.
        ImageLoader.Load(imageViewDemo, data.getString(null, "logo_image")?: BitmapHelper.getPlaceholder(name))
    }
}

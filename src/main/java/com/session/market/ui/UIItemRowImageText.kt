/*
 * Row with a d60-by-d40 image centred vertically at the left and a text to its right, filled from
 * dynamic data. The title prefers pluralName, then name, then an empty string. The image loads
 * from the "image" url or, without one, from a showcase image drawn from the title.
 */
package com.session.market.ui

import android.content.Context
import com.session.core.utils.PaintsSessia
import com.session.market.MarketBitmapHelper
import com.garraria.Dimens
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemRowImageText(context: Context) : BaseViewItem<DataResultDynamic.DataItemDynamic>(context) {
    init {
        PaintsSessia.SetBlack(textViewDemo, 16)
        imageViewDemo.layoutParams = LPR
            .create(Dimens.d60, Dimens.d40)
            .centerV()
            .marginLeft(Dimens.d16)
            .marginTop(Dimens.d5)
            .marginBottom(Dimens.d5)
            .get()
        textViewDemo.layoutParams = LPR.createMW()
            .rightOf(imageViewDemo)
            .margins(Dimens.d8, Dimens.d10, Dimens.d16, Dimens.d10)
            .centerV()
            .get()
    }

    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        val title = data.getString(null, "pluralName") ?: data.getString("", "name")
        val url = data.getString(null, "image")
        // The two checks exclude each other, so exactly one loader runs per bind.
        if(url != null)
            ImageLoader.Load(imageViewDemo, url)
        if(url == null)
            MarketBitmapHelper.LoadShowcase(imageViewDemo, title)
        textViewDemo.text = title
    }
}

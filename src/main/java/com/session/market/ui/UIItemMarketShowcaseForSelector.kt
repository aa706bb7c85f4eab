/*
 * Selector row for a showcase item. The text is the name, a newline, then a price line that
 * MarketHelper builds from cost, price, retail_price and currency. The image comes from the photo
 * object that MarketHelper picks from the item. If that object has no path, a showcase image is
 * drawn from the name.
 */
package com.session.market.ui

import android.content.Context
import android.widget.RelativeLayout
import com.session.core.utils.PaintsSessia
import com.session.market.MarketBitmapHelper
import com.session.market.MarketHelper
import com.garraria.CharsStyler as CharSequenceFactory
import com.garraria.Dimens
import com.garraria.image.ImageLoader
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic

class UIItemMarketShowcaseForSelector(context: Context): BaseViewItem<DataResultDynamic.DataItemDynamic>(context){
    init {
        PaintsSessia.SetBlack(textViewDemo, 16)
        textViewDemo.maxLines = 4
        imageViewDemo.layoutParams = (imageViewDemo.layoutParams as RelativeLayout.LayoutParams).apply{
            width = Dimens.d80
            height = Dimens.d60
            topMargin = Dimens.d3
            bottomMargin = topMargin
        }
    }
    override fun setData(data: DataResultDynamic.DataItemDynamic) {
        // Each numeric field is passed as null when it is missing. The fixed arguments 16, 14, 14
        // and true go to the helper unchanged.
        val price = MarketHelper.getShowcasePriceText(
                data.getDouble(null, "cost"),
                data.getDouble(null, "price"),
                data.getDouble(null, "retail_price"),
                null,
                data.getString(null, "currency"), null, 16, 14, 14, true)
        textViewDemo.text = CharSequenceFactory.chars()
                .text(data.getString("", "name"))
                .text("\n")
                .text(price)
        val photo = MarketHelper.getPhotoObjFromGoodsF12(data)
        val path = photo?.getString(null, "path")
        // Covers both a missing photo object and a photo without "path", since either leaves path
        // null.
        if(path != null)
            ImageLoader.Load(imageViewDemo, path)
        else
            MarketBitmapHelper.LoadShowcase(imageViewDemo, data.getString("", "name"))
    }
}

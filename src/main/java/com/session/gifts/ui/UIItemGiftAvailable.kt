/*
 * A list row that reads the gift's available name and image from the item's gift.available object
 * and shows them stacked in a centred vertical column on white. setData is the only place the
 * views are filled, so each bind replaces the previous item's image and text.
 */
package com.session.gifts.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.utils.BitmapHelper
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.image.LoaderImageView
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.string

/**
 * What the gift is available as (its "available" image and name), centred; shown instead of the QR.
 */
internal class UIItemGiftAvailable(context: Context) : BaseViewItem<DataItemDynamic>(context) {
    private val image = LoaderImageView(context)
    private val text = TextView(context).apply {
        PaintsSessia.SetAccent(this, 18)
        gravity = Gravity.CENTER_HORIZONTAL
    }

    init {
        setBackgroundColor(Color.WHITE)
        val linear = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(image, LPL.create(Dimens.d100, Dimens.d100).marginTop(Dimens.d10).get())
            addView(text, LPL.createMW().margins(Dimens.d50, Dimens.d15, Dimens.d50, Dimens.d10).get())
        }
        addView(linear, LPR.createMW().get())
    }

    override fun setData(data: DataItemDynamic) {
        // A missing name gives an empty text; the same name is also passed to BitmapHelper.Load
        // together with the image url.
        val name = data.string("gift", "available", "name").orEmpty()
        BitmapHelper.Load(image, name, null, data.string("gift", "available", "image"))
        text.text = name
    }
}

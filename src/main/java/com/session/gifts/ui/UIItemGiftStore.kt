/*
 * Shows a white row at least Dimens.d60 high, with the store's round logo and its name to the
 * right, both centred vertically. A tap opens the store's shop path by its id.
 */
package com.session.gifts.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.session.core.extensions.click
import com.session.core.runUrl
import com.session.core.ui.UICircleImage
import com.session.core.utils.BitmapHelper
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.int
import com.garraria.updater.string

/**
 * The store that gives the gift: its logo and name; a click opens the store.
 */
internal class UIItemGiftStore(context: Context) : BaseViewItem<DataItemDynamic>(context) {
    /**
     * The generated id is needed because the name's layout params place it rightOf this id.
     */
    private val logo = UICircleImage(context).also { it.id = View.generateViewId() }
    private val name = TextView(context).apply { PaintsSessia.SetBlack(this, 16) }

    init {
        setBackgroundColor(Color.WHITE)
        minimumHeight = Dimens.d60
        addView(logo, LPR.create(Dimens.d44, Dimens.d44).marginLeft(Dimens.d16).centerV().get())
        addView(name, LPR.createWrap().rightOf(logo.id).marginLeft(Dimens.d10).marginRight(Dimens.d16).centerV().get())
        click {
            // The data is read at the time of the tap, not when it was set. Store id 42 opens
            // "/shop/42"; a missing id, or no data yet, does nothing.
            data?.int("gift", "store", "id")?.let { "/shop/$it".runUrl() }
        }
    }

    override fun setData(data: DataItemDynamic) {
        // One name is passed to BitmapHelper with the logo URL and also shown as the label; a
        // missing name gives empty.
        val storeName = data.string("gift", "store", "name").orEmpty()
        BitmapHelper.Load(logo, storeName, null, data.string("gift", "store", "logo_image"))
        name.text = storeName
    }
}

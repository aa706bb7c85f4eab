package com.session.support.ui

import android.content.Context
import android.view.Gravity
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.image.ImageLoader
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic

/**
 * A message of a ticket: its text and image; support's answers on the left, the user's on the
 * right.
 */
class UIItemSupportMessage(context: Context) : BaseViewItem<DataItemDynamic>(context) {

    init {
        setPadding(Dimens.d16, Dimens.d8, Dimens.d16, Dimens.d8)
        PaintsSessia.SetBlack(textViewDemo, 14)
    }

    override fun setData(data: DataItemDynamic) {
        val fromSupport = data.getBoolean(false, "is_support") == true
        gravity = if (fromSupport) Gravity.START else Gravity.END
        textViewDemo.text = data.getString("", "text")
        data.getString(null, "image")?.let { ImageLoader.Load(imageViewDemo, it) }
    }
}

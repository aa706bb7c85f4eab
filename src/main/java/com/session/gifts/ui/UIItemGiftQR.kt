package com.session.gifts.ui

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import com.session.core.interfaces.IZxingHelper
import com.garraria.Dimens
import com.garraria.modules.Helpers
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.string

/**
 * The gift's QR code (its "qr" text, which a business scans to spend the gift), drawn by the
 * zxing helper; empty when there is no helper or no text.
 */
internal class UIItemGiftQR(context: Context) : BaseViewItem<DataItemDynamic>(context) {
    private val image = ImageView(context)

    init {
        setBackgroundColor(Color.WHITE)
        addView(image, LPR.create(sizeConst, sizeConst).centerH().marginTop(Dimens.d10).marginBottom(Dimens.d10).get())
    }

    override fun setData(data: DataItemDynamic) {
        val qr = data.string("gift", "qr")
        image.setImageBitmap(qr?.let { Helpers.get(IZxingHelper::class.java)?.encodeAsBitmap(it, sizeConst) })
    }

    companion object {
        private val sizeConst = Dimens.d200
    }
}

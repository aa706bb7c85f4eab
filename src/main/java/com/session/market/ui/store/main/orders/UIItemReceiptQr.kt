package com.session.market.ui.store.main.orders

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import com.session.core.drawable.createQr
import com.session.market.data.DataItemReceiptQr
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

/**
 * The QR code of a receipt's text, [DataItemReceiptQr.size] pixels wide, centred.
 */
class UIItemReceiptQr(context: Context) : BaseViewItem<DataItemReceiptQr>(context) {
    private val image = ImageView(context)

    init {
        setBackgroundColor(Color.WHITE)
    }

    override fun setData(data: DataItemReceiptQr) {
        removeView(image)
        addView(image, LPR.create(data.size, data.size).centerH().margins(0, Dimens.d16, 0, Dimens.d16).get())
        image.setImageBitmap(null)
        val text = data.text
        createQr(text, data.size)({ bitmap ->
            // the row may show another receipt by the time the code is drawn
            if (this.data?.text == text) image.setImageBitmap(bitmap)
        })
    }
}

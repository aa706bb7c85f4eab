/*
 * Tappable row showing a phone title with a call icon on the right. A tap opens a tel: URI for the
 * bound number through CoreStarter.OpenWeb. The children get fixed ids 1 and 2 so the text can be
 * placed relative to the icon, hence the ResourceType suppression. setData reapplies the
 * background, the icon and both layouts, using the summary screen's side margin.
 */
package com.session.market.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.session.core.extensions.click
import com.session.core.extensions.setBackgroundResourceSafe
import com.session.core.utils.CoreStarter
import com.session.core.utils.PaintsSessia
import com.session.market.data.DataItemPhoneNumber
import com.session.market.MarketDrawables
import com.session.market.ui.tunnel.summary.UIScreenStoreSummary
import com.garraria.Dimens
import com.garraria.image.ResourceBitmapCache
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

@SuppressLint("ResourceType")
class UIItemPhoneNumber(context: Context) : BaseViewItem<DataItemPhoneNumber>(context) {
    private val textView = TextView(context).apply {
        // Ids are set at construction because the text's leftOf rule refers to imageView.id before
        // the image is added.
        id = 1
        PaintsSessia.SetBlack(this, 16)
    }
    private val imageView = ImageView(context).apply {
        id = 2
    }

    init {
        addView(textView, LPR.createWrap().left().leftOf(imageView.id)
            .margins(Dimens.d16, Dimens.d16, Dimens.d16, Dimens.d16)
            .get())
        addView(imageView, LPR.create(Dimens.d25, Dimens.d25).right().centerV().marginRight(Dimens.d16).get())
        // Reads the bound data when the tap happens, so this single handler dials whichever item
        // is currently bound.
        click { CoreStarter.OpenWeb(context, "tel:${(data as DataItemPhoneNumber).number}") }
    }

    override fun setData(data: DataItemPhoneNumber) {
        setBackgroundResourceSafe(this, MarketDrawables.receipt_bkg_center)
        imageView.setImageBitmap(ResourceBitmapCache.get(MarketDrawables.icon_call_accent))
        // Replaces the init-time params so the left margin follows UIScreenStoreSummary.sideMargin
        // instead of d16.
        textView.layoutParams = LPR.createWrap().left().leftOf(imageView.id)
            .margins(UIScreenStoreSummary.sideMargin, Dimens.d16, Dimens.d16, Dimens.d16)
            .get()
        // Likewise, the icon's right margin switches from d16 to the summary side margin.
        imageView.layoutParams = LPR.create(Dimens.d25, Dimens.d25).right().centerV().marginRight(UIScreenStoreSummary.sideMargin).get()
        textView.text = data.title
    }
}

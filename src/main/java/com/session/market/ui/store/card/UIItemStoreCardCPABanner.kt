/*
 * Shows the partner's banner of a CPA link answer in an ImageLayout4x3, and a tap opens the
 * answer's "link" unless the item is static.
 */
package com.session.market.ui.store.card

import android.content.Context
import com.session.core.extensions.click
import com.session.core.Urls
import com.session.core.ui.ImageLayout4x3
import com.garraria.Dimens
import com.garraria.image.ImageLoader
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemStoreCardCPABanner(context: Context) : BaseViewItem<DataItemStoreCardCPABanner>(context) {
    private val image = ImageLayout4x3(context)

    init {
        addView(image, LPR.createMW().margins(Dimens.d16, Dimens.d8, Dimens.d16, Dimens.d8).get())
        // The tap reads the item bound at that moment, so one listener serves every rebind; a
        // static item or a missing link makes the tap do nothing.
        click {
            val item = data
            if (!item.isStatic) item.data.getString(null, "link")?.let { Urls.runAnyUrl(context, it) }
        }
    }

    /**
     * Without a "banner" no image load is started.
     */
    override fun setData(data: DataItemStoreCardCPABanner) {
        data.data.getString(null, "banner")?.let { ImageLoader.Load(image, it) }
    }
}

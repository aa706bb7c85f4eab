/*
 * A list row showing the address of the gift's store, read from gift.store.address. setData and
 * isValid share the same private lookup, so a caller that checks isValid before adding the row
 * adds it only when setData will have an address to show.
 */
package com.session.gifts.ui

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.session.core.extensions.notEmpty
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.string

/**
 * Where to find the gift: the address of its store.
 */
internal class UIItemGiftMapDescription(context: Context) : BaseViewItem<DataItemDynamic>(context) {
    private val text = TextView(context).apply {
        PaintsSessia.SetGray(this, 15)
        setPadding(Dimens.d16, Dimens.d10, Dimens.d16, Dimens.d10)
    }

    init {
        setBackgroundColor(Color.WHITE)
        addView(text, LPR.createMW().get())
    }

    override fun setData(data: DataItemDynamic) {
        text.text = address(data).orEmpty()
    }

    companion object {
        /**
         * The string at gift.store.address passed through notEmpty; isValid is true only when this
         * is not null, and setData shows an empty text when it is.
         */
        private fun address(gift: DataResultDynamic) = gift.string("gift", "store", "address")?.notEmpty()

        /**
         * The row is shown only for a store with an address.
         */
        fun isValid(gift: DataResultDynamic): Boolean = address(gift) != null
    }
}

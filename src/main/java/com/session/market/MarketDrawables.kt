package com.session.market

import com.session.core.R

/**
 * Drawables of the store screens.
 */
object MarketDrawables {
    @JvmField
    val receipt_bkg_center = R.drawable.receipt_bkg_center

    @JvmField
    val icon_call_accent = R.drawable.icon_call_accent
}

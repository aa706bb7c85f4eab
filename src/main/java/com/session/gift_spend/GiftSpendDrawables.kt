package com.session.gift_spend

import com.session.core.R

/**
 * Drawables of the gift screens.
 */
object GiftSpendDrawables {
    @JvmField
    val img_edit_mode_goods = R.drawable.img_edit_mode_goods
}

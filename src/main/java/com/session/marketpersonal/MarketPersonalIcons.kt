package com.session.marketpersonal

import com.session.core.R

/**
 * Icons of the store editing screens.
 */
object MarketPersonalIcons {
    @JvmField
    val ic_folder_accent_2 = R.drawable.ic_folder_accent_2

    @JvmField
    val img_circle_add_accent = R.drawable.img_circle_add_accent
}

package com.session.loyalty_form

/**
 * Icons of the loyalty form.
 */
object Icons {
    @JvmField
    val payout_ic_photo = R.drawable.payout_ic_photo
}

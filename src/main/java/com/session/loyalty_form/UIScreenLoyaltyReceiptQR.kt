/*
 * A QR scanning step for a loyalty receipt that always leads on to the loyalty form. A scanned
 * code is passed to the form, and the skip button passes null. The scan callback returns true
 * after switching content.
 */
package com.session.loyalty_form

import android.content.Context
import com.session.core.extensions.getStr
import com.session.core.toContent
import com.session.registration.ui.UIScreenRegQR
import com.garraria.updater.DataResultDynamic

class UIScreenLoyaltyReceiptQR(context: Context, private val data: DataResultDynamic) : UIScreenRegQR(context, null, { qr, resume, context ->
    onRead(context, qr, data, resume)
    true
}) {
    companion object {
        /**
         * Kept in the companion because the lambda passed to the superclass constructor cannot use
         * instance members. The resume callback is accepted but not called.
         */
        private fun onRead(context: Context, qr: String?, data: DataResultDynamic, resume: () -> Unit) {
            toContent(UIScreenLoyaltyForm(context, data, qr))
        }
    }

    init {
        addButton(getStr("reg_business_qr_skip")) { resume, _ ->
            onRead(context, null, data, resume)
        }
    }

    override fun getTitle(): CharSequence = getStr("business_loyal_wizard_qrcheck_title")
    override fun getInAppUrl(): String = "/loyalty/qrcheck"
}

package com.session.partner_registration

import android.content.Context
import com.session.core.extensions.getStr

/**
 * Invites a new partner ("/invite/partner"): the same registration by phone and SMS code, started
 * with no country or phone given.
 */
class UIScreenRegisterOrInvitePartnerNew(context: Context) : UIScreenRegisterOrInvitePartnerOld(context, null) {
    override fun getTitle(): CharSequence = getStr("invite")

    override fun getInAppUrl(): String = "/invite/partner"
}

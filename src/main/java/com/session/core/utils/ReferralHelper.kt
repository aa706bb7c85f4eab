/*
 * Keeps one pending invite code in Core.invite, and trySendScheduledReferral sends it with
 * sendReferal and then clears it, so a later call finds nothing.
 */
package com.session.core.utils

import com.session.core.Core
import com.session.core.extensions.sendReferal

object ReferralHelper {

    fun trySendScheduledReferral() {
        val referralId = Core.invite.get()
        if (referralId != null) {
            sendReferal(referralId)
            Core.invite.clear()
        }
    }

    val scheduledInvite get() : String? = Core.invite.get()

    fun scheduleInviteOrReferral(inviteCode: String) {
        Core.invite.save(inviteCode)
    }
}

/*
 * Registers this loader as the IPartnerRegistrationHelper and maps the invite and registration
 * partner URLs to screen class names. It also builds the older registration screen for a partner
 * request. lastCountryId sits in the companion, so every instance shares it, and it persists under
 * a fixed storage key.
 */
package com.session.partner_registration

import android.content.Context
import android.view.View

import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.core.extensions.storageNull
import com.session.core.interfaces.IPartnerRegistrationHelper
import com.garraria.modules.Helpers

class ModuleLoader: ICoreModuleLoader(), IPartnerRegistrationHelper {
    override fun createScreenReqPartner(context:Context, registration: IPartnerRegistrationHelper.DataPartnerRegister):View = UIScreenRegisterOrInvitePartnerOld(context, registration)
    override fun onLoad() {
        Helpers.register("com.session.core.interfaces.IPartnerRegistrationHelper", this)
        Urls.registerUrl("/invite/partner", "com.session.partner_registration.UIScreenRegisterOrInvitePartnerNew")
        Urls.registerUrl("/registration/partner", "com.session.partner_registration.UIScreenRegisterOrInvitePartnerOld")
    }

    companion object {
        /**
         * A stored null means no country has been chosen yet.
         */
        var lastCountryId: Int? by storageNull("IPartnerRegistrationHelper_lastCountryId")
    }
}

package com.session.registration

import android.content.Context
import android.view.View
import com.session.core.Urls
import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.IRegistrationHelper
import com.session.registration.api.RegApi
import com.session.registration.ui.UIScreenAgreementSign
import com.session.registration.ui.UIScreenLoyaltySettings
import com.garraria.modules.IModuleLoader
import com.garraria.updater.DataResultDynamic

/**
 * The registration screens that open by url: the user's profile and company forms. As the
 * registration helper it gives other modules the agreements to sign and a new store's loyalty
 * settings.
 */
class ModuleLoader : IModuleLoader(), IRegistrationHelper {
    override fun onLoad() {
        Urls.registerUrl("/profile", "com.session.registration.ui.UIScreenProfile")
        Urls.registerUrl("/company", "com.session.registration.ui.UIScreenCreateCompany")
        Urls.registerUrl("/company/new", "com.session.registration.ui.UIScreenCreateNewCompany")
    }

    override val agreementRequest: SimpleRequestDynamic
        get() = RegApi.getAgreements

    override fun createScreenAgreementSign(context: Context, agreement: DataResultDynamic.DataItemDynamic, onSigned: () -> Unit): View =
        UIScreenAgreementSign(context, agreement, onSigned)

    override fun createLoyaltySettings(context: Context, storeId: Int, storeName: String?, onComplete: () -> Unit): View =
        UIScreenLoyaltySettings(context, storeId, storeName, onComplete)
}

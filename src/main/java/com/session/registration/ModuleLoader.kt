package com.session.registration

import com.session.core.Urls
import com.garraria.modules.IModuleLoader

/**
 * The registration screens that open by url: the user's profile and company forms.
 */
class ModuleLoader : IModuleLoader() {
    override fun onLoad() {
        Urls.registerUrl("/profile", "com.session.registration.ui.UIScreenProfile")
        Urls.registerUrl("/company", "com.session.registration.ui.UIScreenCreateCompany")
        Urls.registerUrl("/company/new", "com.session.registration.ui.UIScreenCreateNewCompany")
    }
}

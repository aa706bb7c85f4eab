package com.session.profile

import com.session.core.Urls
import com.session.core.components.ICoreModuleLoader
import com.session.profile.my.UIScreenProfileMy
import com.session.profile.ui.info.UIScreenLanguageSelector
import com.session.profile.ui.info.UIScreenUserProfileInfo
import com.session.profile.ui.qr.UIScreenUserProfileQR
import com.session.profile.v2.UIScreenUserProfile

/**
 * The profile module: the own profile, a user's profile and its info and QR pages, and the
 * language selector.
 */
class ModuleLoader : ICoreModuleLoader() {

    override val name: String get() = "Profile"

    override fun onLoad() {
        Urls.registerUrl("/profile/my", UIScreenProfileMy::class.java.name)
        Urls.registerUrl("/user/%d", UIScreenUserProfile::class.java.name)
        Urls.registerUrl("/user/info", UIScreenUserProfileInfo::class.java.name)
        Urls.registerUrl("/user/%d/info", UIScreenUserProfileInfo::class.java.name)
        Urls.registerUrl("/user/qr", UIScreenUserProfileQR::class.java.name)
        // the scanner's QR icon: the user's own QR
        Urls.registerUrl("/myqr", UIScreenUserProfileQR::class.java.name)
        Urls.registerUrl("/user/%d/qr", UIScreenUserProfileQR::class.java.name)
        Urls.registerUrl("/language/select", UIScreenLanguageSelector::class.java.name)
    }
}

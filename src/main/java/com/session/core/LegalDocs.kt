package com.session.core

import com.garraria.AppResources

/**
 * The legal documents shown in "About": their titles come from the translations, the pages from
 * the platform's site.
 */
class LegalDocs {
    class Doc(val title: String, val link: String)

    val policy = Doc(AppResources.getStr("privacy_policy"), CoreConst.ReleaseDomain + "/privacy-policy")
    val agreement = Doc(AppResources.getStr("user_agreement"), CoreConst.ReleaseDomain + "/user-agreement")
}

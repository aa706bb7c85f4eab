package com.session.support

import com.session.core.Core
import com.session.core.api.RequestProfile
import com.session.core.utils.FioHelper
import com.garraria.setting.SettingHelper.Storage

/**
 * The contact details a support ticket is sent with: the ones the user typed last, else the
 * profile's.
 */
object SupportHelper {
    private val storedName = Storage<String>("SupportHelper_userName")
    private val storedMail = Storage<String>("SupportHelper_userEmail")

    val userName: String?
        get() = storedName.get()?.takeIf { it.isNotBlank() }
            ?: RequestProfile.cacheData?.let { FioHelper.getFio(it.name, it.surname) }?.takeIf { it.isNotBlank() }

    val userEmail: String?
        get() = storedMail.get()?.takeIf { it.isNotBlank() } ?: RequestProfile.cacheData?.email

    /** The phone the user logged in with. */
    val userPhone: String?
        get() = if (Core.lastPhoneCodeText.hasCache() && Core.lastPhoneText.hasCache())
            "${Core.lastPhoneCodeText.get()}${Core.lastPhoneText.get()}" else null

    fun saveUserName(name: String) = storedName.save(name)

    fun saveSupportMail(mail: String) = storedMail.save(mail)
}

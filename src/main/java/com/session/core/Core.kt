package com.session.core

import com.session.core.data.DataParamCodeValidate
import com.garraria.EventsUtils
import com.garraria.Logger
import com.garraria.setting.SettingHelper.Storage

/**
 * The user's session and the developer switches, kept in settings.
 */
object Core {
    /** Version of the layout of the settings below; checkMigration brings older ones up to it. */
    private const val SETTINGS_VERSION = 1

    @JvmField val Token = Storage<String>(EventsUtils.Id("Core_Token"))
    @JvmField val RefreshToken = Storage<String>(EventsUtils.Id("Core_RefreshToken"))
    @JvmField val TokenSourceStorage = Storage<String>(EventsUtils.Id("Core_TokenSource"))
    /** The phone step in progress: the code screen is restored from it. */
    @JvmField val WaitCode = Storage<DataParamCodeValidate>(EventsUtils.Id("Core_WaitCode"))
    @JvmField val Developer = Storage(EventsUtils.Id("Core_Developer"), false)
    @JvmField val SuperDeveloper = Storage(EventsUtils.Id("Core_SuperDeveloper"), false)
    /** When on, requests go to customDomain instead of the manifest's domain. */
    @JvmField val TestDomain = Storage(EventsUtils.Id("Core_TestDomain"), false)
    @JvmField val FastAdminRemoveOld = Storage(EventsUtils.Id("Core_FastAdminRemoveOld"), false)

    val customDomain = Storage<String>(EventsUtils.Id("Core_CustomDomain"))
    /** URL opened by the main shell on its next start. */
    val nextUrl = Storage<String>(EventsUtils.Id("Core_NextUrl"))
    /** The main shell's stack, restored on start in debug builds. */
    val nextDebugableUrls = Storage(EventsUtils.Id("Core_NextDebugableUrls"), ArrayList<String>())
    val invite = Storage<String>(EventsUtils.Id("Core_Invite"))
    val lastAuthParams = Storage<DataParamCodeValidate>(EventsUtils.Id("Core_LastAuthParams"))
    val lastPhoneCodeText = Storage<String>(EventsUtils.Id("Core_LastPhoneCodeText"))
    val lastPhoneText = Storage<String>(EventsUtils.Id("Core_LastPhoneText"))
    private val LastCountryId = Storage<Int>(EventsUtils.Id("Core_LastCountryId"))
    private val SettingsVersion = Storage(EventsUtils.Id("Core_SettingsVersion"), 0)

    // Lower-case names of the same settings
    val token: Storage<String> get() = Token
    val refreshToken: Storage<String> get() = RefreshToken
    val waitCode: Storage<DataParamCodeValidate> get() = WaitCode
    val developer: Storage<Boolean> get() = Developer
    val testDomain: Storage<Boolean> get() = TestDomain

    fun getLastCountryId(): Storage<Int> = LastCountryId

    fun saveToken(accessToken: String?, refreshToken: String?, source: TokenSource) {
        Token.save(accessToken)
        RefreshToken.save(refreshToken)
        TokenSourceStorage.save(source.name)
    }

    /**
     * Drops the cached data of the requests (every storage named "Request_...") and, with
     * clearToken, the session. With clearToken false the session stays (a language change only
     * needs fresh data).
     */
    @JvmOverloads
    fun cleanUserCache(clearToken: Boolean = true, reason: String? = null, tag: String? = null) {
        Logger.send("CleanUserCache", reason ?: tag ?: "", "")
        for ((name, storage) in Storage.StorageHashMap.entries.toList()) {
            if (name.startsWith("Request_")) storage.clear()
        }
        if (clearToken) {
            Token.clear()
            RefreshToken.clear()
            TokenSourceStorage.clear()
            WaitCode.clear()
            lastAuthParams.clear()
            nextDebugableUrls.clear()
        }
    }

    /** Brings settings written by older versions up to SETTINGS_VERSION. */
    fun checkMigration() {
        val version = SettingsVersion.get()
        if (version < SETTINGS_VERSION) {
            // Version 0 wrote no session data, so nothing needs converting.
            SettingsVersion.save(SETTINGS_VERSION)
        }
    }

    /** Debug builds and developers send every log. */
    fun checkLoggingState() {
        if (BaseApp.current.debugable || Developer.get()) {
            Logger.IsSendAlways = true
        }
    }
}

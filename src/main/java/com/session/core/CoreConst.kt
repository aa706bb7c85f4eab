package com.session.core

import android.net.Uri

/**
 * Backend addresses and the token grant URLs.
 *
 * The API base is the manifest's `domain` meta-data (read by BaseApp), or Core.customDomain while
 * Core.TestDomain is on.
 */
object CoreConst {

    /** "host" or "http://host:port/path" → "scheme://host:port/path" without a trailing slash. */
    private fun normalize(domain: String?): String {
        val d = domain?.trim().orEmpty().trimEnd('/')
        return if (d.isEmpty() || d.contains("://")) d else "https://$d"
    }

    /** The manifest's domain, without a trailing slash. */
    @JvmStatic
    val ReleaseDomain: String
        get() = normalize(BaseApp.current.domain)

    val releaseDomain: String
        @JvmName("releaseDomain") get() = ReleaseDomain

    /** API base with a trailing slash: requests append their path to it. */
    @JvmStatic
    fun Domain(): String {
        val custom = if (Core.TestDomain.get()) Core.customDomain.get()?.takeIf { it.isNotBlank() } else null
        return (if (custom != null) normalize(custom) else ReleaseDomain) + "/"
    }

    /** Scheme and host of the API base, without any path. */
    @JvmStatic
    fun DomainOnly(): String {
        val uri = Uri.parse(Domain())
        return "${uri.scheme}://${uri.encodedAuthority}"
    }

    /** The socket endpoint on the API host. */
    @JvmStatic
    fun DomainWebSocket(): String {
        val domain = Domain()
        return when {
            domain.startsWith("https://") -> "wss://" + domain.removePrefix("https://")
            domain.startsWith("http://") -> "ws://" + domain.removePrefix("http://")
            else -> domain
        } + "socket"
    }

    private fun tokenUrl(grantType: String, vararg params: Pair<String, Any?>): String {
        val builder = Uri.parse(Domain() + "oauth/token").buildUpon()
            .appendQueryParameter("grant_type", grantType)
        for ((key, value) in params) {
            if (value != null) builder.appendQueryParameter(key, value.toString())
        }
        return builder.build().toString()
    }

    /** Asks for an SMS code for the phone; smsToken is the SMS service's own token. */
    @JvmStatic
    fun tokenPhone(phone: String?, countryId: Int?, countryCode: Int?, password: String?, deviceId: String?, smsToken: String?): String =
        tokenUrl("phone", "phone" to phone, "country_id" to countryId, "country_code" to countryCode,
            "password" to password, "phone_id" to deviceId, "sms_token" to smsToken)

    /** Exchanges the SMS code for the tokens. */
    @JvmStatic
    fun tokenCode(phone: String?, countryId: Int?, countryCode: Int?, code: String?, password: String?, deviceId: String?): String =
        tokenUrl("code", "phone" to phone, "country_id" to countryId, "country_code" to countryCode,
            "code" to code, "password" to password, "phone_id" to deviceId)

    @JvmStatic
    fun tokenLogin(login: String, password: String, deviceId: String, refreshToken: String?): String =
        tokenUrl("password", "username" to login, "password" to password, "phone_id" to deviceId,
            "refresh_token" to refreshToken)

    @JvmStatic
    fun tokenExternal(network: Int, externalId: Int, token: String): String =
        tokenUrl("external", "network" to network, "external_id" to externalId, "token" to token)
}

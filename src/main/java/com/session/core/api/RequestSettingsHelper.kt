/*
 * Builds and installs the HTTP clients the app uses, with a persisted flag that chooses between
 * the platform's default SSL socket factory and a SessiaSSLSocketFactory. setup() reads that flag,
 * and only when it is set does it build a client through createClients. createClients puts one
 * OkHttpClient into Glide's registry and into RequestUtil.client, and also sets the process-wide
 * HttpsURLConnection defaults. createActualOkHttpClient follows the same flag but only returns a
 * fresh builder and installs nothing. The glide field must be assigned before createClients runs,
 * or the Glide registration is skipped.
 */
package com.session.core.api

import androidx.annotation.Keep
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.session.core.utils.Delayed
import com.session.core.utils.glide.OkHttpUrlLoader
import com.garraria.DeviceInfo
import com.garraria.setting.SettingHelper
import com.garraria.setting.SettingUtils
import okhttp3.OkHttpClient
import java.io.InputStream
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

object RequestSettingsHelper {

    /**
     * Captured in init before anything replaces them, so the standard path can still reach the
     * platform's original factory and verifier after createClients has overwritten the
     * HttpsURLConnection defaults.
     */
    private val defaultSocketFactory: SSLSocketFactory
    private val defaultHostnameVerifier: HostnameVerifier
    /**
     * Persisted flag, defaulting to false; its value picks the branch in setup() and in
     * createActualOkHttpClient().
     */
    var isSetupSkipSSL = SettingHelper.Storage("RequestSettingsHelper_isSetupSSL", false).apply {
        cacheType = SettingHelper.CacheType.Internal
    }

    init {
        defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
    }

    private fun createClients(
        factory: SSLSocketFactory,
        manager: X509TrustManager,
        verifier: HostnameVerifier
    ) {

        val okHttpClient =
            createOkHttpClient(factory, manager, verifier).build()

        // registers the client with Glide once more after a short delay
        Delayed.Run(100) {
            glide?.registry?.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(okHttpClient))
        }
        glide?.registry?.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(okHttpClient));

        // A failure to set the default factory is only printed, so the hostname verifier and
        // RequestUtil.client are still replaced afterwards.
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(factory)
            HttpsURLConnection.setDefaultSSLSocketFactory(factory)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        HttpsURLConnection.setDefaultHostnameVerifier(verifier)
        HttpsURLConnection.setDefaultHostnameVerifier(verifier)

        // From here on, requests made through RequestUtil use the client built above.
        RequestUtil.client = okHttpClient
    }

    private fun createNoSSLClients() {
        // Writes true only when the stored value differs, so the flag matches the client being
        // installed.
        SettingUtils.saveIfNotEqual(isSetupSkipSSL, true)
        val iSSlSocketFactory = SessiaSSLSocketFactory(true)
        createClients(iSSlSocketFactory, iSSlSocketFactory.trustManager, defaultHostnameVerifier)
    }

    private fun createOkHttpClient(
        factory: SSLSocketFactory,
        manager: X509TrustManager,
        verifier: HostnameVerifier
    ): OkHttpClient.Builder {

        val builder = OkHttpClient.Builder()
            .cookieJar(PersistenceCookieJar())
            .addInterceptor(UserAgentInterceptor())
            .hostnameVerifier(verifier)

        // The custom factory and trust manager are applied only on OS version 21 and above. On
        // older versions the cookie jar, user-agent interceptor and hostname verifier still apply.
        if (DeviceInfo.getOsVersion() >= 21)
            builder.sslSocketFactory(factory, manager)

        return builder
    }

    @Keep
    private fun createStandartSSLClients() {

        SettingUtils.saveIfNotEqual(isSetupSkipSSL, false)
        createClients(defaultSocketFactory, SessiaX509TrustManager(), defaultHostnameVerifier)
    }

    /**
     * Returns an unbuilt builder so callers can add their own settings. When the flag is set, each
     * call creates a new SessiaSSLSocketFactory.
     */
    fun createActualOkHttpClient(): OkHttpClient.Builder {
        return if (isSetupSkipSSL.get()) {
            val iSSlSocketFactory = SessiaSSLSocketFactory(true)
            createOkHttpClient(iSSlSocketFactory, iSSlSocketFactory.trustManager, defaultHostnameVerifier)
        } else {
            createOkHttpClient(defaultSocketFactory, SessiaX509TrustManager(), defaultHostnameVerifier)
        }
    }

    fun setup() {
        // When the flag is false nothing is rebuilt, and the current clients and defaults stay as
        // they are.
        if (isSetupSkipSSL.get())
            createNoSSLClients()

    }

    var glide: Glide? = null
}

/*
 * Wraps the platform's default X509 trust manager so that certificate chains are checked against
 * the device's installed CAs, and each method forwards to it.
 */
package com.session.core.api

import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * The system's trust manager: certificates are checked against the device's CAs.
 */
class SessiaX509TrustManager : X509TrustManager {
    private val system: X509TrustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
        // A null KeyStore makes the factory load the system's default trust store.
        init(null as KeyStore?)
        // first throws if no X509 manager is returned.
        trustManagers.first { it is X509TrustManager } as X509TrustManager
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) =
        system.checkClientTrusted(chain, authType)

    override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) =
        system.checkServerTrusted(chain, authType)

    override fun getAcceptedIssuers(): Array<X509Certificate> = system.acceptedIssuers
}

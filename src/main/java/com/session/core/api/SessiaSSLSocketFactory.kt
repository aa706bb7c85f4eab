/*
 * Builds a TLS socket factory whose trust rule is fixed at construction. With skipCertificateCheck
 * the trust manager's checks return without throwing, so any chain is accepted; otherwise
 * SessiaX509TrustManager decides. That manager initialises a TLS SSLContext, and every override
 * forwards to that context's factory.
 */
package com.session.core.api

import java.net.InetAddress
import java.net.Socket
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS socket factory. With skipCertificateCheck every server certificate is accepted (the
 * "skip SSL" developer setting); otherwise the system's CAs decide.
 */
class SessiaSSLSocketFactory(skipCertificateCheck: Boolean) : SSLSocketFactory() {

    /**
     * Public, and the same instance the context below is initialised with, so callers see the same
     * trust rule the sockets use.
     */
    val trustManager: X509TrustManager = if (skipCertificateCheck) object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {}
        // An X509TrustManager accepts a chain by returning without throwing, so every server
        // certificate passes here.
        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    } else SessiaX509TrustManager()

    /**
     * Property initializers run in declaration order, so trustManager is already set. A null key
     * manager array leaves key managers to the provider's defaults.
     */
    private val delegate: SSLSocketFactory = SSLContext.getInstance("TLS").run {
        init(null, arrayOf(trustManager), SecureRandom())
        socketFactory
    }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket =
        delegate.createSocket(s, host, port, autoClose)

    override fun createSocket(host: String?, port: Int): Socket = delegate.createSocket(host, port)

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket =
        delegate.createSocket(host, port, localHost, localPort)

    override fun createSocket(host: InetAddress?, port: Int): Socket = delegate.createSocket(host, port)

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket =
        delegate.createSocket(address, port, localAddress, localPort)
}

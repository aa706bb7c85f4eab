package com.garraria.updater

/**
 * How the app reads the error text and the status code out of a response; Request uses them in
 * the log of a failed call, and the multi requests for the error of their result.
 */
object ResponseProviders {
    private var provider: ((Request.RequestResponse<*>?) -> String?)? = null
    private var providerCode: ((Request.RequestResponse<*>?) -> Int?)? = null

    @JvmStatic
    fun setResponseProvider(provider: (Request.RequestResponse<*>?) -> String?) {
        this.provider = provider
    }

    @JvmStatic
    fun setResponseProviderCode(provider: (Request.RequestResponse<*>?) -> Int?) {
        providerCode = provider
    }

    /** The error text of a response, or null when it has none (or no provider is set). */
    @JvmStatic
    fun getResponseText(response: Request.RequestResponse<*>?): String? = provider?.invoke(response)

    @JvmStatic
    fun getResponseCode(response: Request.RequestResponse<*>?): Int? = providerCode?.invoke(response)
}

package com.session.core.interfaces

/**
 * The API requests of the platform (the registered IApiHelper).
 */
val api: IApiHelper
    @JvmName("apiHelper") get() = Api

@JvmName("apiHelperInstance")
fun getApi(): IApiHelper = Api

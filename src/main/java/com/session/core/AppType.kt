package com.session.core

/**
 * The platform's app flavours. This build is the business app.
 */
enum class AppType(private val client: Boolean) {
    SESSIA(true),
    KICKBACKS(true),
    BUSINESS(false),
    EVOTOR(false);

    val isClient: Boolean get() = client

    @JvmName("isClientFun")
    fun isClient(): Boolean = client

    val isCurrent: Boolean get() = current == this

    @JvmName("isCurrentFun")
    fun isCurrent(): Boolean = current == this

    companion object {
        @JvmStatic
        val current: AppType = BUSINESS
    }
}

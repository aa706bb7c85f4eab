package com.session.core.utils

/**
 * Developer test switches. The admin "Tests" dialog lists every boolean field by reflection
 * (static fields read and written with a null receiver) and flips it.
 */
object Tests {
    @JvmField var PhoneSendError404 = false
    @JvmField var DoHasNotTokenInPhoneSend = false
    @JvmField var ProfileFirstError = false
    @JvmField var ChequeWholePeriod = false
    @JvmField var ViewProfileEdit = false
    @JvmField var ViewLoyaltySettings = false
    @JvmField var SkipBusinessReceiptScan = false
    @JvmField var CreatePost = false
    @JvmField var PostAllFileAndAddon = false
    @JvmField var CleanAllCacheEveryTransition = false
    @JvmField var AlwaysOldVersion = false
    @JvmField var MarketProductNoLanding = false

    /** Tokens held back by PhoneSendError404 / DoHasNotTokenInPhoneSend for the later code step. */
    @JvmField var PhoneSendError404_tempAccessToken: String? = null
    @JvmField var PhoneSendError404_tempRefreshToken: String? = null

    /** Shown under each switch name in the admin dialog. */
    @JvmField
    val descriptionMap: Map<String, String> = mapOf(
        "PhoneSendError404" to "Phone send answers 404 and keeps the tokens for login",
        "DoHasNotTokenInPhoneSend" to "Phone send keeps its tokens for the code step",
        "ProfileFirstError" to "The first profile request fails",
        "ChequeWholePeriod" to "First account gets cheques for the whole period",
        "ViewProfileEdit" to "Always show the profile edit screen",
        "ViewLoyaltySettings" to "Always show the loyalty settings",
        "SkipBusinessReceiptScan" to "Skip the receipt scan",
        "CreatePost" to "Allow posting whatever the role",
        "PostAllFileAndAddon" to "Posts show every file and addon",
        "CleanAllCacheEveryTransition" to "Drop cached screens on every transition",
        "AlwaysOldVersion" to "Treat the app as outdated",
        "MarketProductNoLanding" to "Products open without a landing page",
    )

    /** True while any switch is on. */
    @JvmStatic
    fun hasTests(): Boolean = Tests::class.java.declaredFields.any {
        it.type == Boolean::class.javaPrimitiveType && it.getBoolean(null)
    }
}

package com.garraria.io

/** Base64 text to bytes. */
object Base64 {
    /** Standard alphabet, padding optional, line breaks ignored. */
    const val NO_OPTIONS = android.util.Base64.DEFAULT

    @JvmStatic
    fun decode(text: String, options: Int): ByteArray = android.util.Base64.decode(text, options)
}

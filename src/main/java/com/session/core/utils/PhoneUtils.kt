package com.session.core.utils

object PhoneUtils {
    /** Input pattern of a phone whose country has no mask of its own. */
    const val DefaultPattern = "___ ___ __ __"

    /** Only the digits of a typed phone: "(912) 345-67 89" → "9123456789". */
    @JvmStatic
    fun getClearPhone(phone: String?): String = phone?.filter { it.isDigit() } ?: ""
}

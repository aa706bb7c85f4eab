package com.session.core.data

import java.io.Serializable

/**
 * The phone a code was sent to: the code screen is built from it and it is kept in settings while
 * the code is awaited.
 */
class DataParamCodeValidate(
    val phone: String,
    val countryId: Int,
    val countryCode: Int,
) : Serializable {
    /** Set when the code comes by a call instead of an SMS. */
    var waitCall: Boolean = false
}

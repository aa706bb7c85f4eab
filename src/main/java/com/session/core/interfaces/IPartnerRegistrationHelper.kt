package com.session.core.interfaces

import android.content.Context
import android.view.View
import com.session.core.data.DataCountries

/**
 * Registering a new partner (user) by phone.
 */
interface IPartnerRegistrationHelper {
    fun createScreenReqPartner(context: Context, registration: DataPartnerRegister): View

    /**
     * The country and phone to register. With [showResult] the registration screen shows its own
     * result; [callback] gets the registered user's member id.
     */
    class DataPartnerRegister(
        val country: DataCountries.DataCountry?,
        val phone: String?,
        val showResult: Boolean = true,
        val callback: ((String) -> Unit)? = null
    )
}

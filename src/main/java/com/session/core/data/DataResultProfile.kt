package com.session.core.data

import com.garraria.updater.ResponceData
import java.io.Serializable

/**
 * The signed-in user's profile.
 */
class DataResultProfile : ResponceData() {
    var id: Int? = null
    var member_id: String? = null
    /** The account the session acts for. */
    var account_id: Int? = null
    var username: String? = null
    var name: String? = null
    var surname: String? = null
    var photo: String? = null
    var email: String? = null
    var birthDate: String? = null
    var gender: Int? = null
    var guarantor_code: String? = null
    var company_id: Int? = null
    /** Role of the user in the business account (see isAdminRole and the other role checks). */
    var business_company_role: Int? = null
    var language: DataLanguage? = null
    var city: DataResultCities.DataCity? = null
    var country: DataCityCountry? = null
    var accounts: ArrayList<DataUserAccount>? = null

    class DataLanguage : Serializable {
        var id: Int? = null
        var name: String? = null
        var lang_short: String? = null
        /** Locale of the app's translations, e.g. "en" or "pt_BR". */
        var android_translation_name: String? = null
    }

    /** One of the user's accounts (personal and company ones). */
    class DataUserAccount : Serializable {
        var id: Int? = null
        var member_id: String? = null
        var company_id: Int? = null
        var cheque_whole_period: Int? = null
    }
}

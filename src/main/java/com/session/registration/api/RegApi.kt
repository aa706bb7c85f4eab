package com.session.registration.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.json
import com.garraria.updater.EMethod

/**
 * The requests of the registration steps.
 */
object RegApi {
    /**
     * The user's company: "id" (none while the user has no company) and "company_role" (the
     * user's role in it; id 4 while the application to join is pending).
     */
    val getCompany: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestRegGetCompany", "company")
    }

    /** Saves the company (args: name, city, phone list). */
    val putCompany: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestRegPutCompany", "company",
            json().set("name", "%0").set("city", "%1").set("phone_list", "%2"),
            method = EMethod.Put, isRelevantGroup = false
        )
    }

    /** Creates a new company (args as putCompany). */
    val postCompany: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestRegPostCompany", "company",
            json().set("name", "%0").set("city", "%1").set("phone_list", "%2"),
            method = EMethod.Post, isRelevantGroup = false
        )
    }

    /** Sets the code of the user's guarantor (arg: the code). */
    val postGuarantor: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestRegPostGuarantor", "users/guarantor",
            json().set("guarantor_code", "%0"),
            method = EMethod.Post, isRelevantGroup = false
        )
    }

    /** Saves the loyalty settings of a store (args: store id, cashback, max kickbacks). */
    val putLoyaltySettings: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestRegPutLoyaltySettings", "market/personal-store/%0/loyalty-settings",
            json().set("kick_loyalty_settings", "%1").set("kick_max_loyalty_settings", "%2"),
            method = EMethod.Put, isRelevantGroup = false, pathArgumentsCount = 1
        )
    }

    /** The agreements of a company (arg: company id), each with its "signed" flag. */
    val getAgreements: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestRegGetAgreements", "company/%0/agreements")
    }

    /** Signs an agreement (arg: its id). */
    val postAgreementSign: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            "RequestRegPostAgreementSign", "agreements/%0/sign",
            method = EMethod.Post, isRelevantGroup = false
        )
    }
}

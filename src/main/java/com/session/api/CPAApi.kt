package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.interfaces.ICPAApi

class CPAApi : ICPAApi {
    /** Kept per store and landing: screens read the "link" of the cached answer. */
    private val cpaLink = lazy {
        SimpleRequestDynamic("CPAApi_CpaLink", "cpa/%0/link?landing=%1")
    }
    override fun getCpaLink(): SimpleRequestDynamic = cpaLink.value

    override fun argsCpaLink(storeId: Int, landing: String?): Array<Any?> = arrayOf(storeId, landing)
}

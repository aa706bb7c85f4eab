/*
 * Builds the company staff and roles requests, each once on first use through Kotlin lazy, and
 * each getter returns that same instance. Reads are plain GET paths. The POST, PUT and DELETE
 * requests pass isRelevantGroup = false, and where a body is sent it is a json() template whose
 * "%n" strings line up with the n-th argument, as the Args comments show.
 */
package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.json
import com.session.core.interfaces.ICompanyApi
import com.garraria.updater.EMethod

class CompanyApi : ICompanyApi {
    private val getStaff = lazy {
        SimpleRequestDynamic("CompanyApi_GetStaff", "company/staff")
    }
    override fun getGetStaff(): SimpleRequestDynamic = getStaff.value

    private val getEmployee = lazy {
        // Uses the same path as putStaff and deleteStaff; only the method tells the three apart.
        SimpleRequestDynamic("CompanyApi_GetEmployee", "company/staff/%0", pathArgumentsCount = 1)
    }
    override fun getGetEmployee(): SimpleRequestDynamic = getEmployee.value

    private val roles = lazy {
        SimpleRequestDynamic("CompanyApi_Roles", "company/roles")
    }
    override fun getRoles(): SimpleRequestDynamic = roles.value

    /** Answers the user of the phone (fio, member_id, account_id), or 404 when there is none. */
    private val postCheckStaffAdd = lazy {
        SimpleRequestDynamic(
            "CompanyApi_PostCheckStaffAdd", "company/staff/check", method = EMethod.Post,
            contentTemplate = json().set("country_id", "%0").set("phone", "%1"), isRelevantGroup = false
        )
    }
    override fun getPostCheckStaffAdd(): SimpleRequestDynamic = postCheckStaffAdd.value

    /** Args: country id, phone, role id, store ids, community ids, store chat. */
    private val postStaffAdd = lazy {
        SimpleRequestDynamic(
            "CompanyApi_PostStaffAdd", "company/staff", method = EMethod.Post,
            contentTemplate = json()
                .set("country_id", "%0")
                .set("phone", "%1")
                .set("role_id", "%2")
                .set("store_ids", "%3")
                .set("community_ids", "%4")
                .set("store_chat", "%5"),
            isRelevantGroup = false
        )
    }
    override fun getPostStaffAdd(): SimpleRequestDynamic = postStaffAdd.value

    /** Args: employee id, role id, store ids, community ids, store chat. */
    private val putStaff = lazy {
        // %0 is taken by the path, so the body keys start at %1; args (7, 2, ...) go to
        // company/staff/7 with role_id 2, so the order must match the Args comment above.
        SimpleRequestDynamic(
            "CompanyApi_PutStaff", "company/staff/%0", method = EMethod.Put,
            contentTemplate = json()
                .set("role_id", "%1")
                .set("store_ids", "%2")
                .set("community_ids", "%3")
                .set("store_chat", "%4"),
            isRelevantGroup = false
        )
    }
    override fun getPutStaff(): SimpleRequestDynamic = putStaff.value

    private val deleteStaff = lazy {
        // The employee id fills %0 of the path, and no body template is given.
        SimpleRequestDynamic("CompanyApi_DeleteStaff", "company/staff/%0", method = EMethod.Delete, isRelevantGroup = false)
    }
    override fun getDeleteStaff(): SimpleRequestDynamic = deleteStaff.value
}

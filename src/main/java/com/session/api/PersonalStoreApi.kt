package com.session.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.json
import com.session.core.interfaces.IPersonalStoreApi
import com.garraria.updater.EMethod
import org.json.JSONObject

class PersonalStoreApi : IPersonalStoreApi {
    /**
     * Body of create and edit. The arguments are positional: %0 the store id (null on create),
     * then name, subtitle, currency, description, logo and image (base64), loyalty accrual, closed,
     * kicks, category, payout currency, company and address. Nulls are sent as JSON null on
     * create; an edit leaves them out, so the store keeps what is not given.
     */
    private fun storeBody() = json()
        .set("name", "%1")
        .set("subtitle", "%2")
        .set("currency_id", "%3")
        .set("description", "%4")
        .set("logo", "%5")
        .set("image", "%6")
        .set("loyalty_accrual", "%7")
        .set("closed", "%8")
        .set("kicks", "%9")
        .set("category_id", "%10")
        .set("payout_currency_id", "%11")
        .set("company_id", "%12")
        .set("address", "%13")

    private val getPersonalStore = lazy {
        SimpleRequestDynamic("PersonalStoreApi_GetPersonalStore", "market/personal-store")
    }
    override fun getGetPersonalStore(): SimpleRequestDynamic = getPersonalStore.value

    private val getPersonalStoreById = lazy {
        SimpleRequestDynamic("PersonalStoreApi_GetPersonalStoreById", "market/personal-store/%0", pathArgumentsCount = 1)
    }
    override fun getGetPersonalStoreById(): SimpleRequestDynamic = getPersonalStoreById.value

    private val createPersonalStore = lazy {
        SimpleRequestDynamic(
            "PersonalStoreApi_CreatePersonalStore", "market/personal-store", method = EMethod.Post,
            contentTemplate = storeBody(), isRelevantGroup = false
        )
    }
    override fun getCreatePersonalStore(): SimpleRequestDynamic = createPersonalStore.value

    /** The saved store is kept by its id: screens read it back with getCacheData(storeId). */
    private val editPersonalStoreById = lazy {
        object : SimpleRequestDynamic(
            "PersonalStoreApi_EditPersonalStoreById", "market/personal-store/%0", method = EMethod.Put,
            contentTemplate = storeBody(), pathArgumentsCount = 1
        ) {
            override fun getContainer(vararg args: Any?): Any? = JSONObject(super.getContainer(*args).toString()).apply {
                keys().asSequence().toList().filter { isNull(it) }.forEach { remove(it) }
            }.toString()
        }
    }
    override fun getEditPersonalStoreById(): SimpleRequestDynamic = editPersonalStoreById.value

    private val getPersonalStoreCounts = lazy {
        SimpleRequestDynamic("PersonalStoreApi_GetPersonalStoreCounts", "market/personal-store/counts")
    }
    override fun getGetPersonalStoreCounts(): SimpleRequestDynamic = getPersonalStoreCounts.value
}

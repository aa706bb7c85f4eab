/*
 * A company-creation screen that sets createMode, sends the same request as the edit screen, and
 * passes on only the city and phone list from the second data part, keeping data1 unchanged.
 */
package com.session.registration.ui

import android.content.Context
import com.session.core.components.setRequest
import com.session.core.utils.Language
import com.garraria.updater.DataPairRequest
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

class UIScreenCreateNewCompany(
    context: Context,
    callback: (() -> Unit)? = null
) : BaseUIScreenCreateCompany(context, callback) {

    init {
        createMode = true
        setRequest(requestScreen, Request.Args(Language.code(), Request.EmptyArgs)) {
            val data1 = it.data1
            // Only the city and the phone list are kept from the loaded company data
            val dynamic = DataResultDynamic().apply {
                // data2 must be non-null here, or this line throws. The phone_list is copied only
                // when it is present.
                setString(it.data2!!.getString(null, "city"), "city")
                it.data2!!.getJSONArray(null, "phone_list")?.let { phoneList ->
                    setJSONArray(phoneList, "phone_list")
                }
            }
            onSetValue(DataPairRequest(data1, dynamic, false))
        }.setShowCacheUntilProgress(true)
    }

    override fun getInAppUrl(): String = "/company/new"

}

/*
 * Decides which countries the selector's list shows, and which placeholder item stands in when
 * none remain.
 */
package com.session.core.dialog

import com.session.core.data.DataCountries
import com.session.core.data.DataItemNoDataFix
import com.garraria.recycle.UIArrayRecycle

internal class CountryListFilter(private val queryLocal: String, private val owner: UIScreenCitySelectorV2): UIArrayRecycle.IFilterWithNoData {
    override fun getNoDataObj(): Any = DataItemNoDataFix()

    /**
     * A country passes when the query is empty or its name contains the query ignoring case, and
     * the owner's filter returns true or null; other items always fail.
     */
    override fun isFilterOk(allItems: List<Any>?, item: Any?)
            = when (item) {
        is DataCountries.DataCountry -> ((queryLocal.isNotEmpty() && item.name?.contains(queryLocal, true) == true) || queryLocal.isEmpty())
                && (owner.countriesRequest.filter?.invoke(item) as Boolean? ?: true)
        else -> false
    }
}

/*
 * Bundles a countries request with its call arguments and an optional per-country Boolean filter.
 */
package com.session.core.dialog

import com.session.core.api.BaseRequestCountries
import com.session.core.data.DataCountries

class DataCountriesRequest(val request: BaseRequestCountries, val args: Array<Any>, val filter:((country: DataCountries.DataCountry) -> Boolean)? = null) {

}

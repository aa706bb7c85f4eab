/*
 * Supplies the delivery-countries URL, with the first argument as the last path segment and the
 * class's simple name as the request name.
 */
package com.session.core.api

import com.session.core.CoreConst
import com.garraria.updater.IListRequest

object RequestCountriesDelivery: BaseRequestCountries(RequestCountriesDelivery::class.java.simpleName), IListRequest {

    override fun getUrl(vararg args: Any): String {
        return CoreConst.Domain() + "market/delivery-countries/${args[0]}"
    }

}

/*
 * Wraps a country as a list item drawn by UIItemCountrySelector, passing the country's id and
 * modify id through so the list can track and refresh the row.
 */
package com.session.core.dialog

import com.session.core.data.DataCountries
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

@ListVisualizer.ItemView(view = UIItemCountrySelector::class)
class DataCountrySelector(val country:DataCountries.DataCountry) : IListRequest.Item {
    override fun getId(): Int {
        return country.getId()
    }

    override fun getModifyId(): Int {
        return country.getModifyId()
    }
}

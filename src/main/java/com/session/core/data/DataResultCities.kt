/*
 * Holds one page of a country's cities, each with its region and country, where every city prints
 * as its name so a list can show it directly.
 */
package com.session.core.data

import com.garraria.parser.ParserUtils
import com.garraria.updater.ResponceData
import java.io.Serializable

/** A page of cities of a country. */
class DataResultCities : ResponceData() {
    var items: ArrayList<DataCity>? = null

    class DataCity : Serializable {
        @ParserUtils.Data
        var id: Int? = null
        @ParserUtils.Data
        var name: String? = null
        @ParserUtils.Data
        var region: String? = null
        @ParserUtils.Data
        var country: DataCityCountry? = null

        /**
         * A null name prints as an empty string, so text filters never match the word null.
         */
        override fun toString(): String = name ?: ""
    }
}

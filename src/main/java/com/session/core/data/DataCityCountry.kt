package com.session.core.data

import com.garraria.parser.ParserUtils
import java.io.Serializable

/** The country of a city or of the profile. */
class DataCityCountry : Serializable {
    @ParserUtils.Data
    var id: Int? = null
    @ParserUtils.Data
    var name: String? = null
}

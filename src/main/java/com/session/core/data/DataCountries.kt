package com.session.core.data

import com.garraria.FormHashCalculator
import com.garraria.parser.ParserUtils
import com.garraria.updater.ResponceData
import java.io.Serializable

/**
 * The countries directory.
 */
class DataCountries : ResponceData() {
    var countries = ArrayList<DataCountry>()

    fun findCountry(id: Int): DataCountry? = countries.firstOrNull { it.id == id }

    /** The country whose language is lang, or the first one. */
    fun FindDefault(lang: String): DataCountry? =
        countries.firstOrNull { it.language.equals(lang, true) } ?: countries.firstOrNull()

    class DataCountry : Serializable {
        @ParserUtils.Data
        var id: Int = 0
        @ParserUtils.Data
        var name: String? = null
        /** Phone code, e.g. 7 or 44. */
        @ParserUtils.Data
        var code: Int? = null
        /** Phone input pattern. */
        @ParserUtils.Data
        var mask: String? = null
        @ParserUtils.Data
        var minPhoneLength: Int? = null
        /** Flag image. */
        @ParserUtils.Data
        var icon: String? = null
        /** Main language of the country, e.g. "en". */
        @ParserUtils.Data
        var language: String? = null
        /** The currency the country pays in by default. */
        @ParserUtils.Data
        var default_currency: DataDefaultCurrency? = null

        @JvmName("getItemId")
        fun getId(): Int = id

        fun getModifyId(): Int = FormHashCalculator.Get(id, name, code, mask, minPhoneLength, icon)

        override fun toString(): String = name ?: ""
    }

    class DataDefaultCurrency : Serializable {
        @ParserUtils.Data
        var currencyId: Int? = null
    }
}

package com.session.core.data

import java.io.Serializable

/** A currency of the dictionary: its id, ISO code and the code shown to the user. */
class DataCurrency(val id: Int, val iso: String, val showCode: String) : Serializable {
    override fun toString(): String = showCode
}

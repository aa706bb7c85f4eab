/*
 * Container for parsed DataInvokeScript items. Only items carries a parser annotation. itemsArray,
 * reasonsSet and myFunctions have none and are left for other code to fill.
 */
package com.session.core.utils

import com.garraria.SerialVersions
import com.garraria.parser.ParserUtils
import java.io.Serializable

class DataInvokeScripts : Serializable {
    companion object {
        internal val serialVersionUID: Long = SerialVersions.Get("com.session.helper.DataInvokeScripts")
    }

    @ParserUtils.Data(notnull = true)
    var items = ArrayList<DataInvokeScript>()

    var itemsArray: Array<DataInvokeScript>? = null
    var reasonsSet: HashSet<String>? = null
    var myFunctions = ArrayList<String>()
}

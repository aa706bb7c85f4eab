/*
 * Serializable record of one script entry, filled by ParserUtils through its Data annotations.
 * Only enabled, reason and scripts are flagged notnull. serialVersionUID is taken from
 * SerialVersions, keyed by a fixed class-name string.
 */
package com.session.core.utils

import com.garraria.SerialVersions
import com.garraria.parser.ParserUtils
import java.io.Serializable

class DataInvokeScript : Serializable {
    companion object {
        internal val serialVersionUID: Long = SerialVersions.Get("com.session.helper.DataInvokeScript")
    }

    @ParserUtils.Data(notnull = true)
    var enabled: Boolean? = null

    @ParserUtils.Data
    var debug: Boolean? = null

    @ParserUtils.Data
    var version: Int? = null

    @ParserUtils.Data
    var versions: String? = null

    @ParserUtils.Data
    var name: String? = null

    @ParserUtils.Data
    var application: String? = null

    @ParserUtils.Data
    var class_name: String? = null

    @ParserUtils.Data
    var devices: ArrayList<String>? = null

    @ParserUtils.Data
    var member_ids: ArrayList<String>? = null

    @ParserUtils.Data(notnull = true)
    var reason: String? = null

    @ParserUtils.Data(notnull = true)
    var scripts: ArrayList<String>? = null
}

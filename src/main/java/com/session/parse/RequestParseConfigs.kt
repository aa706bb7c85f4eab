/*
 * Each send waits for the Parse start job and then runs the given query synchronously. Every found
 * object is wrapped as a config row, and nothing is kept in storage.
 */
package com.session.parse

import com.parse.ParseObject
import com.parse.ParseQuery
import com.garraria.updater.Request
import kotlinx.coroutines.runBlocking

/**
 * Loads the config rows that [query] finds.
 */
class RequestParseConfigs(name: String, private val query: () -> ParseQuery<ParseObject>) :
    Request<DataParseConfigs>(DataParseConfigs::class.java, name) {

    override fun isNeedSave(vararg args: Any?): Boolean = false

    override fun sendSync(vararg args: Any?): DataParseConfigs {
        runBlocking { Parse.initParseJob.join() }
        return DataParseConfigs(query().find().map { DataParseConfigs.DataParseConfig(it) })
    }
}

package com.session.parse

import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.garraria.EventsUtils
import com.garraria.setting.SettingHelper.Storage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The app's Parse: its start, its configs and the admin's switches.
 */
object Parse {
    /**
     * Parse is ready once this is done: the store needs no connection, so it makes sure the
     * device has its Parse user (an anonymous one until a log-in).
     */
    val initParseJob: Job = GlobalScope.launch(Dispatchers.IO) {
        ParseUser.getCurrentUser()
    }

    /** The admin's switch: old-log clean-ups remove every user's logs, not only the admin's. */
    val AdminRemoveAllUsersLogs = Storage(EventsUtils.Id("Parse_AdminRemoveAllUsersLogs"), false)

    /** The config rows of this app version ("Configs"). */
    val parseConfigs = RequestParseConfigs("ParseConfigs") { ParseLiveQueryHelper.queryConfigs }

    /** The config rows of the iOS app ("ConfigsIOS"), edited from here too. */
    val parseConfigsIOS = RequestParseConfigs("ParseConfigsIOS") { ParseQuery<ParseObject>("ConfigsIOS") }
}

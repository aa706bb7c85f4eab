package com.session.core.data

import com.garraria.updater.ResponceData

/**
 * Answer of the SMS code check: the tokens of the session.
 */
class DataResultCodeSend : ResponceData() {
    var access_token: String? = null
    var refresh_token: String? = null
}

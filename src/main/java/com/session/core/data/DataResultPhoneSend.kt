package com.session.core.data

import com.garraria.updater.ResponceData

/**
 * Answer of the token grants (phone, login, external): the tokens when the server grants them.
 */
class DataResultPhoneSend : ResponceData() {
    var access_token: String? = null
    var refresh_token: String? = null
}

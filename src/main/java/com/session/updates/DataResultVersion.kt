package com.session.updates

import java.io.Serializable

/**
 * The newer version found in the store: the app's name and that version's name ("1.5.12").
 */
class DataResultVersion : Serializable {
    var app_name: String? = null
    var app_version: String? = null
}

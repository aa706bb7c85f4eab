package com.garraria.updater

import java.io.Serializable

/** Result of a request made of several requests: whether one of them failed, and its error. */
open class BaseDataMultiRequest(var hasError: Boolean = false) : Serializable {
    var error: String? = null
}

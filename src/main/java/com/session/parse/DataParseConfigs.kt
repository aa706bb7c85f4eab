package com.session.parse

import com.parse.ParseObject
import java.io.Serializable

/**
 * The config rows of this app version; each keeps its Parse object, so an editor can save it
 * back. Held in memory only (the request is not stored).
 */
class DataParseConfigs(val items: List<DataParseConfig>) : Serializable {

    /** A config row: "key", its "value", and the versions it is for. */
    class DataParseConfig(@Transient val parseObject: ParseObject) : Serializable
}

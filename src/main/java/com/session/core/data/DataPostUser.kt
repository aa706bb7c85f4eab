package com.session.core.data

import java.io.Serializable

/** Author of a post or a comment. */
class DataPostUser : Serializable {
    var id: Int? = null
    var member_id: String? = null
    var username: String? = null
    var name: String? = null
    var surname: String? = null
    var photo: String? = null
}

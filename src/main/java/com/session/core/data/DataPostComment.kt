package com.session.core.data

import java.io.Serializable
import java.util.Date

/** A comment of a post; parent is the comment it answers. */
class DataPostComment : Serializable {
    var id: Int = 0
    var post_id: Int = 0
    var parent: Int? = null
    var comment: String? = null
    var user: DataPostUser = DataPostUser()
    var created: Date? = null
}

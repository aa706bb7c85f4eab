package com.session.core.data

import com.garraria.updater.ResponceData
import java.io.Serializable

/**
 * A page of the posts feed.
 */
class DataPosts : ResponceData() {
    var posts = ArrayList<DataPost>()
    /** Error text of the last failed page, shown in place of the list. */
    var savedErrorMessage: String? = null

    /** A file of a post: gallery image, video, cheque or attachment (group null). */
    class DataPostFile : Serializable {
        var id: Int? = null
        var src: String? = null
        var link: String? = null
        var preview_src: String? = null
        /** MIME type, e.g. "image/jpeg". */
        var type: String? = null
        var title: String? = null
        /** 1: post and feed gallery, 2: feed only, 3: post only, null: attachment. */
        var group: Int? = null
        var width: Int? = null
        var height: Int? = null
        /** Small inline previews sent with the post. */
        var previewBase64: String? = null
        var previewBase64Square: String? = null
        /** Colour shown while the file loads, e.g. "#A0B0C0". */
        var placeholder_color: String? = null
    }
}

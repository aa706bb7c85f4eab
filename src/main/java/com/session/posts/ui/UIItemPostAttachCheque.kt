package com.session.posts.ui

import android.content.Context
import com.session.core.data.DataPost
import com.session.core.data.DataPosts
import com.session.core.extensions.getStr
import com.session.core.interfaces.ItemAttachLocation

/**
 * A cheque file of a post: its image (or preview), with the cheque's caption; a tap opens the
 * cheque (its image, its order or its link).
 */
class UIItemPostAttachCheque(context: Context) : UIItemPostAttachImage(context) {

    override fun setFile(post: DataPost, data: DataPosts.DataPostFile, location: ItemAttachLocation, aspect: Double) {
        super.setFile(post, data, location, aspect)
        addDescription(getStr("post_attach_check"))
    }
}

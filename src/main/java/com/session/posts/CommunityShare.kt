package com.session.posts

import android.content.Context
import com.session.core.utils.CoreStarter
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.string

/**
 * Shares a community's link (its profile's "sharing_link", after its "sharing_text" when given).
 */
object CommunityShare {
    fun shareCommunity(context: Context, data: DataResultDynamic) {
        val link = data.string("sharing_link")?.takeIf { it.isNotBlank() } ?: return
        val text = data.string("sharing_text")?.takeIf { it.isNotBlank() }
        CoreStarter.Share(context, data.string("title"), if (text != null) "$text\n$link" else link)
    }
}

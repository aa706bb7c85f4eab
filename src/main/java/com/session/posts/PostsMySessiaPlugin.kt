package com.session.posts

import androidx.annotation.Keep
import com.session.core.api.RequestProfile
import com.session.core.extensions.getStr
import com.session.core.interfaces.DataItemOption
import com.session.core.interfaces.IMySessiaPlugin
import com.session.core.runUrl

/**
 * The posts' section of the user's own options: the user's posts and community subscriptions.
 * Kept because ModuleLoader names it in a string.
 */
@Keep
class PostsMySessiaPlugin : IMySessiaPlugin() {
    override val title: String
        get() = getStr("user_profile_posts")

    override val sort: Int
        get() = 20

    override fun getOptions(list: ArrayList<Any>) {
        RequestProfile.cacheData?.id?.let { userId ->
            list.add(DataItemOption(getStr("my_posts")) { runUrl("/posts/user/$userId") })
        }
        list.add(DataItemOption(getStr("screen_community_settings_title")) { runUrl("/communities/settings") })
    }
}

package com.session.posts.ui.community

import android.content.Context
import androidx.annotation.Keep
import com.session.core.AppConst
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.getStr
import com.session.core.runUrl
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenHasRequestRecycle
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.posts.api.PostsApi
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request

/**
 * The communities ("/communities"); a tap opens one, its button subscribes or unsubscribes.
 */
@Keep
open class UIScreenCommunities(context: Context) : BaseScreen(context), IScreenHasRequestRecycle {

    companion object {
        init {
            ListVisualizer.Register("UIScreenCommunitiesSubtypeCommunity", ::UIItemCommunity)
        }
    }

    final override val listView: UISessionRequestRecycle = getUIRecycle()

    init {
        listView.setGrid(2)
        listView.setActionListener("UIScreenCommunitiesActionCommunityClicked") { _, id, _ ->
            runUrl("/community/$id")
        }
        listView.setActionListener("UIScreenCommunitiesActionCommunitySubscribeClicked") { _, _, item ->
            subscribeClicked(listView, item)
        }
        listView.setCustomGetListFunction { request, args ->
            (request as SimpleRequestDynamic).createListByIdPath(arrayOf("community", "id"), "UIScreenCommunitiesSubtypeCommunity", args)
                .onEach { (it as? DataItemDynamic)?.itemOffset = AppConst.GridPadding1 }
        }
        setData(PostsApi.communities, Request.EmptyArgs)
    }

    protected fun setData(request: SimpleRequestDynamic, args: Array<Any?>) {
        listView.setData(request, *args)
    }

    override fun getTitle(): CharSequence? = getStr("community_list")

    override fun getInAppUrl(): String = "/communities"
}

/*
 * Shows the community subscription settings in a two-column grid and toggles a community's
 * subscription from its row. The screen loads rows through the communitySettings request, keys
 * each row by its community id and draws it with the subtype registered in the companion object.
 * It routes the subscribe action to subscribeClicked and the row click to a community URL.
 * subscribeClicked changes the row locally first and then posts the change; the response either
 * refreshes the subscriber count or restores the flag.
 */
package com.session.posts.ui.community

import android.content.Context
import androidx.annotation.Keep
import com.session.core.AppConst
import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.Args
import com.session.core.extensions.getStr
import com.session.core.extensions.sendAsync
import com.session.core.interfaces.ICommunitiesApi
import com.session.core.interfaces.api
import com.session.core.runUrl
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.setDefaultFilter
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import com.garraria.updater.bool
import com.garraria.updater.int
import com.garraria.updater.list
import kotlinx.coroutines.launch

/**
 * The subscribe button of a community row ("/communities", "/communities/settings"): the row's
 * subscription is flipped and sent.
 */
internal fun BaseScreen.subscribeClicked(listView: UISessionRequestRecycle, item: Any?) {
    // Anything other than a DataItemDynamic, or a row lacking a community id or subscribe flag, is
    // ignored without any request.
    if (item is DataItemDynamic) {
        item.int("community", "id")?.let { communityId ->
            item.bool("subscribe")?.let { onSubscribe ->
                val newOnSubscribe = !onSubscribe

                // The flag is flipped and redrawn before the request, so a row showing subscribe
                // true appears unsubscribed at once.
                item.setBoolean(newOnSubscribe, "subscribe")

                listView.update(item)

                launch {
                    val selected = listOf(
                        ICommunitiesApi.DataSelectedCommunity(
                            communityId,
                            newOnSubscribe
                        )
                    )
                    // Each click sends a list holding just this one community and its new flag.
                    val response = api.communitiesApi.communitySettingsPost.sendAsync(*Args(selected)).await()

                    if (response.isOk) {
                        val data = response.data

                        // The response items are searched for the entry with the same community
                        // id; if none matches or it has no count, the row keeps its old count.
                        val newSubscribersCount =
                            (data.list("items")?.firstOrNull { (it as DataItemDynamic).int("community", "id") == communityId } as DataItemDynamic?)
                                ?.int("community", "subscribers_count")

                        if (newSubscribersCount != null) {
                            item.setInteger(newSubscribersCount, "community", "subscribers_count")

                            listView.update(item)
                        }

                    } else {
                        // Roll back the optimistic toggle when the request fails
                        item.setBoolean(!newOnSubscribe, "subscribe")

                        listView.update(item)
                    }
                }
            }
        }
    }
}

@Keep
class UIScreenCommunitiesSettings(context: Context): BaseScreen(context), IScreenFilter {

    private val request: SimpleRequestDynamic
    private var listView: UISessionRequestRecycle

    override fun getTitle(): String = getStr("screen_community_settings_title")

    override fun getInAppUrl(): String = "/communities/settings"

    init {
        listView = getUIRecycle(this)
        listView.setGrid(2)
        listView.setEnabled(false)
        listView.setActionListener("UIScreenCommunitiesActionCommunitySubscribeClicked") { _, _, item ->
            subscribeClicked(listView, item)
        }
        listView.setActionListener("UIScreenCommunitiesActionCommunityClicked") { _, id, _ ->
            openCommunity(id)
        }

        request = api.communitiesApi.communitySettings

        // The list arguments are ignored and EmptyArgs is passed instead; the id path makes the
        // community id each row's key.
        listView.setCustomGetListFunction { _, args ->
            val newList = request.createListByIdPath(arrayOf("community", "id"), "UIScreenCommunitiesSubtypeCommunity",
                Request.EmptyArgs)
            for (i in newList) {
                if (i is DataItemDynamic) {
                    // Each item gets the AppConst.GridPadding1 offset.
                    i.itemOffset = AppConst.GridPadding1
                }
            }

            newList
        }

        listView.setData(request)
    }

    override fun getPlaceholder(): CharSequence?
        = getStr("community_name")

    override fun setFilter(text: String?) {
        // Filtering matches only the community title.
        setDefaultFilter(listView, text, { item ->
            (item as? DataItemDynamic)?.let { listOf(it.getString(null, "community", "title")) }
        }, getStr("community_not_found"))
    }

    private fun openCommunity(communityId: Int) {
        runUrl("/community/$communityId")
    }

    companion object {
        init {
            // This runs once, when the class is first loaded, so the subtype name is registered
            // before any instance builds its list.
            ListVisualizer.Register("UIScreenCommunitiesSubtypeCommunity", ::UIItemCommunity)
        }
    }
}


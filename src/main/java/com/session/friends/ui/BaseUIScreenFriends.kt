package com.session.friends.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.extensions.getStr
import com.session.core.ui.UISessionRequestRecycle
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.IScreenHasRequestRecycle
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.ui.shell.nav.setDefaultFilter
import com.session.core.utils.FioHelper
import com.session.core_ui_item_friend.MutualFriendsQueue
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.IListRequest

/**
 * A list of users shown as friend rows (UIItemFriend, by the row subtype), with their mutual
 * friends asked for as they come into view; the shell's search filters the list by name.
 */
@SuppressLint("ViewConstructor")
open class BaseUIScreenFriends(context: Context, private val titleKey: String, private val url: String) : BaseScreen(context),
    IScreenFilter, IScreenHasRequestRecycle {

    override val listView: UISessionRequestRecycle = getUIRecycle()
    private val queue = MutualFriendsQueue(listView, 2)

    /** Shows the rows of request for args as friend rows of subtype. */
    protected fun setList(request: IListRequest, subtype: String, vararg args: Any?) {
        listView.setCustomGetListFunction { r, a -> asRows(r.getList(*a), subtype) }
        listView.setData(request, *args)
    }

    protected fun asRows(list: List<*>, subtype: String): List<Any?> =
        list.map { item -> (item as? DataResultDynamic.DataItemDynamic)?.apply { this.subtype = subtype } ?: item }

    override fun handle(eventId: Int, data: Any?) {
        super.handle(eventId, data)
        queue.handle(eventId, data)
    }

    override fun setFilter(query: String?) = setDefaultFilter(listView, query, { item ->
        (item as? DataResultDynamic.DataItemDynamic)?.let { listOf(FioHelper.getFio(it.getString(null, "name"), it.getString(null, "surname"))) }
            ?: listOf(item.toString())
    })

    override fun getPlaceholder(): CharSequence? = null

    override fun getTitle(): CharSequence = getStr(titleKey)

    override fun getInAppUrl(): String = url
}

/*
 * Rebuilds the rating list on each reload from whatever the three requests have cached: the
 * profile, the ranks and, for the own rating, the history. onAttachedToWindow sends the ranks and
 * history requests. handle reloads when one of them ends, or when a "more" row toggles a group id
 * in expanded. buildList is therefore the one place where rows are made, and each reload rebuilds
 * the whole list.
 */
package com.session.rating_sessia.ui

import android.annotation.SuppressLint
import android.content.Context
import com.session.core.api.RequestProfile
import com.session.core.extensions.getStr
import com.session.core.interfaces.IRatingSessiaHelper
import com.session.core.interfaces.getApi
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.utils.FormatHelper
import com.garraria.updater.DataResultDynamic

/**
 * The user's rating: rank and points (the profile's "rating_sessia"), the ranks (users/rating),
 * and, on the own rating, its history (users/rating_history): a row per group with its sum, and
 * under a group with "items" a "more" row that shows or hides them. A null userId is the own
 * rating.
 */
@SuppressLint("ViewConstructor")
class UIScreenRatingSessia(context: Context, private val userId: Int?) : BaseScreen(context) {

    private val profile = getApi().userApi.profile
    private val ranks = getApi().userApi.rating
    private val history = getApi().userApi.ratingHistory
    /**
     * The own rating uses the id of the cached own profile; if none is cached, the args hold null.
     */
    private val profileArgs: Array<Any?> = arrayOf(userId ?: RequestProfile.cacheData?.id)
    /**
     * A user id equal to the own id also counts as own, so the history is shown for it too.
     */
    private val isMy = userId == null || userId == RequestProfile.cacheData?.id
    private val state = IRatingSessiaHelper.DataRatingHistoryState()
    /**
     * Ids of the groups whose entries are shown. They live only as long as this screen.
     */
    private val expanded = HashSet<Int>()

    private val listView = getUIRecycle().apply {
        setCustomGetListFunction { _, _ -> buildList() }
        setData(profile, *profileArgs)
    }

    private fun buildList(): List<Any> {
        val list = ArrayList<Any>()
        val user = (profile.getCacheData(*profileArgs) as DataResultDynamic?)?.getItem("id", null, "rating_sessia")
        if (user != null) {
            val rank = user.getString(null, "rank", "name")
            val rating = user.getDouble(null, "rating")?.let { FormatHelper.getPrice(it) }
            // The rank name and the formatted points are joined by " · "; if one of them is
            // missing, only the other is shown.
            list.add(DataItemRatingTopTitle(listOfNotNull(rank, rating).joinToString(" · ")))
            (ranks.getCacheData() as DataResultDynamic?)?.let { list.add(DataItemRatingRanks(it, user)) }
        }
        // Another user's rating ends after the ranks.
        if (!isMy) return list
        list.add(DataItemRatingTopDelimiter(0))
        list.add(DataItemRatingTitle(getStr("rating_history")))
        val data = history.getCacheData() as DataResultDynamic?
        if (data == null) {
            // The spinner shows only while the history request runs; after an error only the title
            // remains.
            if (history.hasRequest()) list.add(DataItemRatingTypeSumProgress(0))
            return list
        }
        val groups = data.createList("id", "items", null)
        groups.forEachIndexed { index, group ->
            list.add(DataItemRatingTypeSum(group, state))
            val entries = group.createList("id", "items", null)
            // A group without entries gets neither entry rows nor a "more" row.
            if (entries.isEmpty()) return@forEachIndexed
            if (group.id in expanded) entries.forEach { entry ->
                entry.setInteger(com.garraria.Dimens.d32, "padding")
                list.add(DataItemRatingTypeSum(entry, state))
            }
            // Only the last group's "more" row gets the bottom padding that closes the list.
            list.add(DataItemRatingHistoryMore(group.id, index == groups.lastIndex))
        }
        return list
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ranks.Send()
        if (isMy) history.Send()
        listView.reloadAdapter()
    }

    override fun handle(eventId: Int, data: Any?) {
        super.handle(eventId, data)
        when {
            // A history error also reloads, so the spinner is removed.
            ranks.hasOKEvent(eventId) || history.hasOKEvent(eventId) || history.hasErrorEvent(eventId) -> listView.reloadAdapter()
            eventId == UIItemRatingHistoryMore.eventToggle -> {
                val id = data as? Int ?: return
                // remove returns false when the id is absent, so this single line toggles the
                // group open or closed.
                if (!expanded.remove(id)) expanded.add(id)
                listView.reloadAdapter()
            }
        }
    }

    override fun getTitle(): CharSequence = getStr("rating")

    override fun getInAppUrl(): String = if (userId == null) "/rating/sessia" else "/rating/sessia/$userId"
}

/*
 * Shows receipt moderation statuses as a horizontal strip of tabs on a white background and
 * reports which tab the user picks. setStatuses rebuilds the tabs from the "items" array of a
 * loaded result. onAttachedToWindow replays the last stored result, so the tabs are rebuilt on
 * every attach. Tapping a tab, toNextItem and toPrevItem all go through select, which updates the
 * selected flags, selectedStatusId and onItemSelected together.
 */
package com.session.moderate_receipt.posts

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.RelativeLayout
import com.session.core.drawable.DrawableLine
import com.session.core.interfaces.ICountersHelper
import com.session.core.ui.swipe.setupIgnoreSwipeable
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.int
import com.garraria.updater.list
import com.garraria.updater.string

@SuppressLint("ViewConstructor")
class ReceiptStatusSelector(context: Context, private val storeId: Int) : RelativeLayout(context) {
    private val listView: UIArrayRecycle
    private var listAdapter: ArrayList<DataItemTypeModerateReceipts>
    var statuses: DataResultDynamic? = null
        private set
    val length get() = listAdapter.size
    var selectedStatusId = 0
        private set
    val selectedIndex get() = listAdapter.indexOfFirst { it.status == selectedStatusId }
    var onItemSelected : ((Int) -> Unit)? = null
    /**
     * Only statuses 0, 2 and 4 have counters, so any other status id gets a null counter.
     */
    private val mapCounters = hashMapOf(
        0 to ICountersHelper.getModerateInReviewCount(storeId),
        2 to ICountersHelper.getModeratePendingCount(storeId),
        4 to ICountersHelper.getModerateAwaitingReplyCount(storeId),
    )

    /**
     * This is status 0 with an empty name, and it is the only tab until a status list is set.
     */
    private val defaultItem = DataItemTypeModerateReceipts(0, "", mapCounters[0])

    init {
        listAdapter = arrayListOf(defaultItem)
        listView = UIArrayRecycle(context).apply {
            setHorizontal(true)
            setOnItemClick { _, v, a ->
                select((a as? DataItemTypeModerateReceipts)?.status ?: return@setOnItemClick)
            }
        }
        setupIgnoreSwipeable()

        background = DrawableUtils.Combine(ColorDrawable(Color.WHITE), DrawableLine())
        addView(listView, LPR.create(Dimens.d40).get())
    }

    private fun refreshAdapter() {
        setStatuses(statuses)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refreshAdapter()
    }

    private fun select(status: Int) {
        listAdapter.forEach {
            it.selected = it.status == status
        }
        listView.refresh()
        // This is assigned before the callback and the scroll, because the listener reads the new
        // id and selectedIndex is looked up by it.
        selectedStatusId = status
        onItemSelected?.invoke(selectedStatusId)
        listView.scrollToPositionWithOffsetAndDuration(selectedIndex, Dimens.d100, 125f)
    }

    fun setStatuses(statuses: DataResultDynamic?) {
        this.statuses = statuses
        listAdapter.clear()

        val items = statuses?.list("items")
        items?.forEach {
            val status = it.int("id") ?: 0
            // The selected flag is recomputed from selectedStatusId, so the chosen tab stays
            // highlighted after the list is reloaded.
            listAdapter.add(DataItemTypeModerateReceipts(status, it.string("name") ?: "", mapCounters[status], status == selectedStatusId))
        }

        // Only fall back to the default tab when no status list is available at all
        if (items == null) {
            listAdapter.add(defaultItem)
        }

        listView.setAdapter(listAdapter)
    }

    fun toNextItem() {
        // If the selected id is not in the list, selectedIndex is -1 and this gives 0, and
        // stepping past the last index also wraps to 0.
        var i = selectedIndex + 1
        if (i == length) i = 0
        select(listAdapter[i].status)
    }

    fun toPrevItem() {
        // This wraps from the first tab to the last, and with selectedIndex -1 it gives -2, which
        // also wraps to length - 1.
        var i = selectedIndex - 1
        if (i < 0) i = length - 1
        select(listAdapter[i].status)
    }
}

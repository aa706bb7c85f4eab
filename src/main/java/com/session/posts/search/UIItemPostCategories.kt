/*
 * Builds a horizontally scrolling row of tappable labels from the "items" list of
 * DataItemPostCategories, with one label for each entry that has an integer id. setData rebuilds
 * the whole row on every bind. It compares each id with data.selection to choose the highlighted
 * colours, and it skips entries without an id.
 */
package com.session.posts.search

import android.content.Context
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.extensions.performAction
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.shorts.LPL
import com.garraria.updater.ListVisualizer
import com.garraria.updater.int
import com.garraria.updater.list
import com.garraria.updater.string

/**
 * The categories of posts as a row of labels ("items" of the data), the selected one marked. A
 * tap sends the category's id under DataItemPostCategories.getActionSelectCategoryId().
 */
class UIItemPostCategories(context: Context) : HorizontalScrollView(context), ListVisualizer.DataView<DataItemPostCategories> {

    private val row = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        setPadding(Dimens.d8, Dimens.d8, Dimens.d8, Dimens.d8)
    }

    init {
        // The row is the only child because a HorizontalScrollView takes just one, so labels are
        // added to row and never to this view.
        isHorizontalScrollBarEnabled = false
        addView(row)
    }

    override fun setData(position: Int, data: DataItemPostCategories) {
        // Clearing first keeps a reused view from stacking labels left from earlier data. If
        // data.data or its "items" list is null, the row stays empty.
        row.removeAllViews()
        data.data?.list("items")?.forEach { category ->
            val id = category.int("id") ?: return@forEach
            row.addView(TextView(context).apply {
                val selected = id == data.selection
                Paints.SetText(this, "OpenSans-SemiBold.ttf", 14, if (selected) 0xFFFFFFFF.toInt() else 0xFF333333.toInt())
                setBackgroundColor(if (selected) 0xFF00AAFF.toInt() else 0xFFEEEEEE.toInt())
                setPadding(Dimens.d12, Dimens.d6, Dimens.d12, Dimens.d6)
                text = category.string("title") ?: ""
                // The tap sends this label's own id and category entry, captured when the row was
                // built, so a later rebind does not change what an old label sends.
                setOnClickListener { performAction(DataItemPostCategories.getActionSelectCategoryId(), id, category) }
            }, LPL.createWrap().margins(Dimens.d4, 0, Dimens.d4).get())
        }
    }
}

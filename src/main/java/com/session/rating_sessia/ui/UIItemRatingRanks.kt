/*
 * Lays out the rank names of a DataItemRatingRanks as equal-width cells in one row. The cell whose
 * rank id equals the rank id in the user's rating is highlighted.
 */
package com.session.rating_sessia.ui

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.updater.BaseViewItem

/**
 * The ranks (the "rating" array of users/rating) in a row; the user's rank is in the accent colour, the others gray.
 */
class UIItemRatingRanks(context: Context) : BaseViewItem<DataItemRatingRanks>(context) {
    private val row = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        setPadding(Dimens.d16, Dimens.d8, Dimens.d16, Dimens.d8)
    }

    init {
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun setData(data: DataItemRatingRanks) {
        // Cells are rebuilt on each bind, so a row bound again keeps no cells from an earlier
        // list.
        row.removeAllViews()
        val userRankId = data.userRating.getInteger(null, "rank", "id")
        // Each cell gets zero width and weight 1, so the ranks share the row equally; four ranks
        // take a quarter each.
        data.ranks.itterate("rating") { rank ->
            row.addView(TextView(context).apply {
                gravity = Gravity.CENTER
                text = rank.getString("", "name")
                // Matching is by id, not by name, so ranks with equal names are still told apart.
                if (rank.id == userRankId) PaintsSessia.SetAccent(this, 14) else PaintsSessia.SetGray(this, 14)
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}

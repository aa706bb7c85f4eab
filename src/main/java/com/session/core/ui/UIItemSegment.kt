/*
 * A row of equal-width segments built from a DataItemSegment. setData and every tap call update,
 * which rebuilds all segment TextViews from items and checked. A tap goes to select, which writes
 * a new checked array back into the data, rebuilds the row, and then reports the index and new
 * state to onSelect. Checked segments are filled with the accent colour and have white text; the
 * others keep only the accent outline and accent text.
 */
package com.session.core.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.data.DataItemSegment
import com.garraria.Dimens
import com.garraria.Paints
import com.garraria.updater.BaseViewItem

/**
 * A row of segments (tabs) of which the checked ones are highlighted. A tap selects a segment
 * (or toggles it when several may be selected) and tells the item's onSelect.
 */
open class UIItemSegment(context: Context) : BaseViewItem<DataItemSegment>(context) {
    private val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private var sideMargin = 0

    init {
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, Dimens.d40).apply {
            topMargin = Dimens.d8
            bottomMargin = Dimens.d8
        })
    }

    fun setSideMargin(margin: Int) {
        sideMargin = margin
        (row.layoutParams as LayoutParams).apply {
            leftMargin = margin
            rightMargin = margin
        }
        row.requestLayout()
    }

    override fun setData(data: DataItemSegment) {
        update()
    }

    /**
     * Redraws the segments from the item's checked states.
     */
    fun update() {
        val data = data ?: return
        row.removeAllViews()
        val accent = if (data.isAccentColors) 0xFF613BFE.toInt() else Color.BLACK
        // A missing entry in checked counts as unchecked, so update accepts a checked array
        // shorter than items.
        data.items.forEachIndexed { index, title ->
            val checked = data.checked.getOrNull(index) == true
            val view = TextView(context).apply {
                gravity = Gravity.CENTER
                Paints.SetText(this, "OpenSans-SemiBold.ttf", 14, if (checked) Color.WHITE else accent)
                text = title
                background = GradientDrawable().apply {
                    cornerRadius = Dimens.f5
                    setColor(if (checked) accent else Color.TRANSPARENT)
                    setStroke(Dimens.d1, accent)
                }
                setOnClickListener { select(index) }
            }
            row.addView(view, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
    }

    private fun select(index: Int) {
        val data = data ?: return
        // In single select, a tap always selects, even on a segment that is already checked.
        val isSelected = if (data.multiSelect) !data.checked[index] else true
        // Example with three segments and index 1: single select gives [false, true, false], while
        // multi select copies the old array and flips only index 1. A fresh array is assigned each
        // time.
        data.checked = if (data.multiSelect) data.checked.copyOf().also { it[index] = isSelected }
        else BooleanArray(data.checked.size) { it == index }
        update()
        data.onSelect?.onSelect(index, isSelected, data)
    }
}

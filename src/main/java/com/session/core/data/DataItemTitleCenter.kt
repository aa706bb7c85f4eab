/*
 * Describes a centred text row and registers the view that draws it; registration runs once, when
 * the companion is first initialised. The id hashes only the text, so rows with equal text count
 * as one item. The modify id also covers colour, height and size, so a change to any of them
 * redraws the row through setData.
 */
package com.session.core.data

import android.content.Context
import android.view.Gravity
import android.util.TypedValue
import android.widget.RelativeLayout
import com.garraria.FormHashCalculator
import com.garraria.updater.BaseViewItem
import com.garraria.updater.IListRequest
import com.garraria.updater.ListVisualizer

/**
 * A centred text row of the given height and background (e.g. the date between operations).
 *
 * @param isHeader whether the list keeps the row as a header
 */
class DataItemTitleCenter(
    val text: CharSequence,
    val bgColor: Int,
    val height: Int,
    private val isHeaderRow: Boolean,
    val textSize: Int,
) : IListRequest.ListItem, IListRequest.HeaderItem {
    override fun getId(): Int = FormHashCalculator.Get("DataItemTitleCenter", text.toString())

    override fun getModifyId(): Int = FormHashCalculator.Get(text.toString(), bgColor, height, textSize)

    /**
     * Returns the constructor flag, so the list keeps this row as a header only when asked.
     */
    override fun isHeader(): Boolean = isHeaderRow

    companion object {
        init {
            ListVisualizer.Register(DataItemTitleCenter::class.java) { context: Context ->
                object : BaseViewItem<DataItemTitleCenter>(context) {
                    init {
                        textViewDemo.gravity = Gravity.CENTER
                        textViewDemo.layoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                    }

                    override fun setData(data: DataItemTitleCenter) {
                        setBackgroundColor(data.bgColor)
                        // A minimum rather than a fixed height, in pixels, so longer text can grow
                        // the row.
                        minimumHeight = data.height
                        // textSize is read as sp, so it follows the user's font scale.
                        textViewDemo.setTextSize(TypedValue.COMPLEX_UNIT_SP, data.textSize.toFloat())
                        textViewDemo.text = data.text
                    }
                }
            }
        }
    }
}

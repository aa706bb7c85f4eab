/*
 * Lets the user type a free-text comment inside a summary list row. Each edit is copied into the
 * bound item's `comment` and then `applyChangedData` is called. `setData` fills the editor from
 * the item.
 */
package com.session.market.ui.tunnel.summary

import android.content.Context
import android.graphics.Color
import android.view.Gravity

import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.market.data.DataItemStoreSummaryComment
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemStoreSummaryComment(context: Context) : BaseViewItem<DataItemStoreSummaryComment>(context) {

    /**
     * A multi-line editor with its text aligned to the top-left.
     */
    val uiEditor = UIEditor(context).apply {
        setHintText(getStr("market_summary_comment_hint"))
        setupAccentColors()
        setPadding(Dimens.d5, Dimens.d16, Dimens.d5, Dimens.d16)
        setGravity(Gravity.TOP or Gravity.LEFT)
        setSingleLine(false)
        addTextWatcher {
            // Writes into the item bound through `setData`, so edits stay with the data item.
            data.comment = it.toString()
            applyChangedData()
        }
    }

    init {
        setBackgroundColor(Color.WHITE)
        // The editor fills the width, with side margins of d16 and a top margin of d5.
        addView(uiEditor, LPR.createMW().margins(Dimens.d16, Dimens.d5, Dimens.d16).get())
    }

    override fun setData(data: DataItemStoreSummaryComment) {
        // The editor shows whatever comment the item already holds.
        uiEditor.setText(data.comment)
    }
}

/*
 * Shows a DataItemUserInfoV2 as a card row: a fixed-size icon centred at the left, with the title
 * and value stacked to its right. Each bind sets the texts and rounds only the corners the item
 * marks as the first or last of its block. It also sets or clears the tap handler.
 */
package com.session.profile.ui.info

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.AppConstKt
import com.session.core.ui.ResourceImageView
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.updater.BaseViewItem

/**
 * The row of a DataItemUserInfoV2: a white card part with the icon at the left, the title in gray
 * above the value.
 */
class UIItemUserInfoV2(context: Context) : BaseViewItem<DataItemUserInfoV2>(context) {
    /**
     * Needs a generated id because the text column is laid out with RIGHT_OF against it.
     */
    private val icon = ResourceImageView(context).apply { id = generateViewId() }
    private val title = TextView(context).apply { PaintsSessia.SetGray(this, 13) }
    private val value = TextView(context).apply { PaintsSessia.SetBlack(this, 16) }
    /**
     * Each row owns one drawable, and every bind reshapes it through cornerRadii.
     */
    private val card = GradientDrawable().apply { setColor(Color.WHITE) }

    init {
        background = card
        setPadding(Dimens.d16, Dimens.d10, Dimens.d16, Dimens.d10)
        addView(icon, LayoutParams(Dimens.d24, Dimens.d24).apply { addRule(CENTER_VERTICAL) })
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(value)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(RIGHT_OF, icon.id)
            addRule(CENTER_VERTICAL)
            leftMargin = Dimens.d16
        })
    }

    override fun setData(data: DataItemUserInfoV2) {
        icon.setResource(data.icon, false)
        title.text = data.title
        value.text = data.value
        val r = AppConstKt.roundGridConstF
        val top = if (data.isFirstItem) r else 0f
        val bottom = if (data.isLastItem) r else 0f
        // cornerRadii takes x,y pairs for top-left, top-right, bottom-right and bottom-left. A row
        // that is both first and last gets all four corners rounded, and a middle row gets none.
        card.cornerRadii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
        val listener = data.listener
        // A row can be bound again with another item, so the branch without a listener must also
        // drop an earlier handler and the clickability it set.
        if (listener != null) setOnClickListener { listener() } else {
            setOnClickListener(null)
            isClickable = false
        }
    }
}

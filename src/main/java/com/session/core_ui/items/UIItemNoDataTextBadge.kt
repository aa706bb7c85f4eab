/*
 * Renders a DataItemNoDataTextBadge as one centered, padded TextView on a rounded background, and
 * setData reapplies the margins, the click listener and the styled text on each bind.
 */
package com.session.core_ui.items

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

import com.session.core.AppConstKt
import com.session.core.ui.ResourceIcon
import com.session.core.utils.PaintsSessia
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.BaseViewItem

class UIItemNoDataTextBadge(
    context: Context
): BaseViewItem<DataItemNoDataTextBadge>(context) {

    private val text = TextView(context).apply {
        PaintsSessia.SetBlack(this, 16)
        setPadding(
            Dimens.d16,
            Dimens.d32,
            Dimens.d16,
            Dimens.d32
        )
        gravity = Gravity.CENTER
        background = AppConstKt.createGridRoundDrawable()
    }.also { addView(it) }

    override fun setData(data: DataItemNoDataTextBadge) {
        // Margins are set on each bind because the top margin comes from the item's topOffset.
        text.layoutParams = LPR.createMW()
            .margins(Dimens.d32, data.topOffset, Dimens.d32, Dimens.d32)
            .get()

        // The listener goes on the whole item view, not only the TextView, and a null listener
        // replaces any earlier one.
        setOnClickListener(data.listener)
        text.text = CharsStyler.create()
            .apply {
                data.title?.let { title ->
                    append(title, 18, "OpenSans-SemiBold.ttf", -7182620)
                    // The two line breaks between title and message are added only when a
                    // non-blank message follows.
                    if (!data.message.isNullOrBlank()) {
                        appendLine(16)
                        appendLine(16)
                    }
                }
                data.message?.let { message ->
                    append(message, 16, Color.BLACK)
                    // The external-link icon follows the message only when a listener is set, so
                    // only clickable badges show it.
                    if (data.listener != null) {
                        append(" ")
                        append(
                            ResourceIcon(text, "icon_external_link_svg", Dimens.d22, Dimens.d22, -7182620)
                                .apply {
                                    setVerticalOffset(Dimens.d4)
                                }
                        )
                    }
                }
            }.get()
    }
}

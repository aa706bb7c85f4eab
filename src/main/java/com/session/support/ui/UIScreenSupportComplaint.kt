package com.session.support.ui

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.ui.shell.nav.requestBack
import com.session.core.utils.PaintsSessia
import com.session.support.tickets.TicketScreens
import com.garraria.Dimens

/**
 * A complaint: the user picks what it is about, and a new ticket starts with that choice and the
 * technical details above its text. The plug-in rows (e.g. unfollowing the author) run their
 * action and close the screen.
 */
class UIScreenSupportComplaint(
    context: Context,
    itemList: List<CharSequence>,
    private val technicalDetails: String,
    plugins: List<Pair<String, () -> Unit>>? = null,
) : BaseScreen(context) {

    init {
        itemList.forEach { item ->
            addRow(item) {
                requestBack()
                TicketScreens.showCreateTicketScreen(context, "$item\n$technicalDetails", -1)
            }
        }
        plugins?.forEach { (title, action) ->
            addRow(title) {
                action()
                requestBack()
            }
        }
    }

    private fun addRow(title: CharSequence, action: () -> Unit) {
        getUILinear().addView(TextView(context).apply {
            PaintsSessia.SetBlack(this, 16)
            setPadding(Dimens.d20, Dimens.d16, Dimens.d20, Dimens.d16)
            text = title
            click { action() }
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    override fun getTitle(): CharSequence? = getStr("report_content")

    override fun hasSupportButton(): Boolean = false
}

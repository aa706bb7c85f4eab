/*
 * Renders one ticket as a list row: the category and number, then the last message beneath them,
 * with a gray label when the ticket is closed. A tap opens the ticket's messages.
 */
package com.session.support.ui

import android.content.Context
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.utils.PaintsSessia
import com.session.support.tickets.TicketScreens
import com.garraria.Dimens
import com.garraria.updater.BaseViewItem
import com.garraria.updater.DataResultDynamic.DataItemDynamic

/**
 * A ticket in the list: its category and number, the last message, and whether it is closed.
 */
class UIItemSupportTicket(context: Context) : BaseViewItem<DataItemDynamic>(context) {

    init {
        setPadding(0, Dimens.d10, 0, Dimens.d10)
        PaintsSessia.SetBlack(textViewDemo, 14)
        PaintsSessia.SetGray(textViewValueDemo, 12)
        // The tap reads the row's current data, so the one listener follows whatever ticket is
        // bound; with no data, nothing opens.
        click { data?.let { TicketScreens.showTicketScreen(context, TicketScreens.getTicketParams(it)) } }
    }

    override fun setData(data: DataItemDynamic) {
        // With no category the title is only "#" and the id.
        val title = listOfNotNull(data.getString(null, "category", "name"), "#" + data.id).joinToString(" ")
        textViewDemo.text = data.getString(null, "last_message", "text")?.let { "$title\n$it" } ?: title
        // Status 4 means closed here, as in getTicketParams.
        textViewValueDemo.text = if (data.getInteger(null, "status_id") == 4) getStr("ui_support_ticket_closed") else ""
    }
}

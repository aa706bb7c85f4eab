/*
 * Lists the user's support tickets, each row a UIItemSupportTicket that opens its messages on a
 * tap. The button opens a new-ticket screen with no details and a category the user picks (-1).
 */
package com.session.support.ui

import android.content.Context
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.support.api.RequestSupportTickets
import com.session.support.tickets.TicketScreens
import com.garraria.updater.ListVisualizer

/**
 * The user's support tickets; a ticket opens its messages, the button starts a new ticket.
 */
class UIScreenSupportTickets(context: Context) : BaseScreen(context) {

    init {
        ListVisualizer.Register(RequestSupportTickets.name) { UIItemSupportTicket(it) }
        getUIButton().apply {
            text = getStr("ui_support_new_ticket")
            click { TicketScreens.showCreateTicketScreen(context, null, -1) }
        }
        // An empty search text lists every ticket.
        getUIRecycle().setData(RequestSupportTickets, *RequestSupportTickets.Args(""))
    }

    override fun getTitle(): CharSequence? = getStr("support")

    /**
     * One ticket's screen uses "/support/" followed by its id.
     */
    override fun getInAppUrl(): String = "/support"

    override fun hasSupportButton(): Boolean = false
}

package com.session.support.tickets

import android.content.Context
import com.session.core.toContent
import com.session.support.api.SupportApi
import com.session.support.ui.UIScreenSupportCreateTicket
import com.session.support.ui.UIScreenSupportMessenger
import com.garraria.updater.DataResultDynamic

/**
 * Opens the support screens: a new ticket, or the messages of a ticket.
 */
object TicketScreens {

    /** [details] goes above the message; a categoryId of -1 lets the user pick the category. */
    fun showCreateTicketScreen(context: Context, details: String?, categoryId: Int) =
        toContent(UIScreenSupportCreateTicket(context, categoryId, details, null))

    fun showTicketScreen(context: Context, params: SupportApi.TicketParams) =
        toContent(UIScreenSupportMessenger(context, params.ticketId, params))

    /** Read from a ticket as the support service gives it; status 4 is a closed ticket. */
    fun getTicketParams(ticket: DataResultDynamic) = SupportApi.TicketParams(
        ticket.getString("", "generated_user_id"),
        ticket.getInteger(-1, "id"),
        ticket.getString(null, "category", "name"),
        ticket.getInteger(null, "status_id") == 4,
        ticket.getInteger(null, "category", "id"),
    )
}

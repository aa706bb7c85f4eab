package com.session.support.api

import com.session.core.api.SimpleRequestDynamic
import com.session.core.extensions.json
import com.session.support.ui.UIItemSupportCategory
import com.garraria.updater.EMethod
import com.garraria.updater.ListVisualizer
import com.garraria.updater.Request
import java.io.Serializable

/**
 * The support service: ticket categories, new tickets and the messages of a ticket.
 */
object SupportApi {

    /** The categories a ticket may be filed under ("items": id, name), in the language args[0]. */
    val ticketCategories: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "RequestSupportTicketCategories",
            apiMethodName = "support/categories?lang=%0"
        ).also { request -> ListVisualizer.Register(request.name) { UIItemSupportCategory(it) } }
    }

    /** Creates a ticket from ArgsCreateTicket; the answer is the ticket. */
    val createTicket: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "RequestSupportCreateTicket",
            apiMethodName = "support/tickets",
            method = EMethod.Post,
            contentTemplate = json()
                .set("category_id", "%0")
                .set("member_id", "%1")
                .set("name", "%2")
                .set("email", "%3")
                .set("phone", "%4")
                .set("os_version", "%5")
                .set("device", "%6")
                .set("app_version", "%7")
                .set("message", "%8")
                .set("files", "%9"),
            pathArgumentsCount = 0,
            isRelevantGroup = false
        )
    }

    /** The messages of the ticket args[0], oldest first ("items": text, image, is_support). */
    val ticketMessages: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "RequestSupportTicketMessages",
            apiMethodName = "support/tickets/%0/messages"
        )
    }

    /** Adds a message to a ticket, from ArgsSendMessage: %0 is the ticket in the path. */
    val sendMessage: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic(
            name = "RequestSupportSendMessage",
            apiMethodName = "support/tickets/%0/messages",
            method = EMethod.Post,
            contentTemplate = json()
                .set("generated_user_id", "%1")
                .set("text", "%2")
                .set("image", "%3"),
            pathArgumentsCount = 1,
            isRelevantGroup = false
        )
    }

    /** The order matches createTicket's body. */
    fun ArgsCreateTicket(
        categoryId: Int,
        memberId: String?,
        name: String,
        email: String,
        phone: String,
        osVersion: String,
        device: String,
        appVersion: String,
        message: String,
        files: List<String>?
    ): Array<Any?> = Request.Args(categoryId, memberId, name, email, phone, osVersion, device, appVersion, message, files)

    /** A message with a text, an image url, or both. */
    fun ArgsSendMessage(params: TicketParams, image: String?, text: String? = null): Array<Any?> =
        Request.Args(params.ticketId, params.generatedUserId, text, image)

    /** What the messages of a ticket need: its id, the user id the ticket was made under, its category and state. */
    class TicketParams(
        val generatedUserId: String,
        val ticketId: Int,
        val categoryName: String?,
        val isClosed: Boolean,
        val categoryId: Int?,
    ) : Serializable
}

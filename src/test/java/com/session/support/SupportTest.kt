/*
 * Robolectric tests of support: the ticket list and its messenger, new tickets with or without a
 * preset category, and the ticket looked up for an order. Texts are matched through AppResources
 * strings: type() finds a field by the hint whose string resource is named, and view() walks the
 * current screen depth-first for the first TextView with an exact text. eventually() polls a check
 * for work done in the background, such as the save to Parse.
 */
package com.session.support

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.parse.ParseObject
import com.parse.ParseQuery
import com.session.AppHarness
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.utils.imageselector.DataItemImageSelector
import com.session.support.ui.UIScreenSupportCreateTicket
import com.garraria.AppResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupportTest {
    @get:Rule
    val app = AppHarness()

    /**
     * An open ticket (status 1) in category 2; its generated user id u5 must go with each message
     * sent to it.
     */
    private val ticket = """{"id": 5, "generated_user_id": "u5", "status_id": 1, "category": {"id": 2, "name": "Payments"}, "last_message": {"text": "Hello"}}"""

    @Test
    fun ticketsAndMessenger() {
        app.backend.put("support/tickets", """{"items": [$ticket]}""")
        app.backend.put("support/tickets/5/messages", """{"ticket": $ticket, "items": [{"id": 1, "text": "How can we help?", "is_support": true}]}""")
        app.start(token = "t")
        app.open("/support")
        // The list row shows the category, the ticket id and the last message on two lines.
        app.click("Payments #5\nHello")
        assertEquals("/support/5", url())
        assertTrue("How can we help?" in app.texts())

        type("message", "My card")
        app.click(AppResources.getStr("send"))
        val sent = app.sent("POST", "support/tickets/5/messages")!!.body!!.utf8()
        // The message body carries the text and the ticket's generated user id.
        assertTrue(sent, "\"text\":\"My card\"" in sent && "\"generated_user_id\":\"u5\"" in sent)

        // Opened by its url alone, the ticket is read from the messages' answer; a refusal is shown
        // and the text stays.
        app.backend.put("POST", "support/tickets/5/messages", """{"message": "Ticket is closed"}""", 400)
        app.open("/support/5")
        type("message", "Again")
        app.click(AppResources.getStr("send"))
        assertTrue("\"text\":\"Again\"" in app.sent("POST", "support/tickets/5/messages")!!.body!!.utf8())
        assertTrue(app.texts().toString(), "Ticket is closed" in app.texts() && "Again" in app.texts())
    }

    @Test
    fun closedTicketOpenedByItsUrlTakesNoMessage() {
        // The same ticket with status 4 opens without a send button or a message field.
        app.backend.put("support/tickets/5/messages", """{"ticket": ${ticket.replace("\"status_id\": 1", "\"status_id\": 4")}, "items": [{"id": 1, "text": "Solved", "is_support": true}]}""")
        app.start(token = "t")
        app.open("/support/5")
        assertTrue("Solved" in app.texts())
        assertFalse(app.texts().toString(), AppResources.getStr("send") in app.texts() || AppResources.getStr("message") in app.texts())
    }

    @Test
    fun newTicketWithPresetCategoryAndDetails() {
        app.backend.put("support/categories", """{"items": [{"id": 5, "name": "Gifts"}]}""")
        app.backend.put("POST", "support/tickets", ticket)
        app.start(token = "t")
        // The part after the category id is decoded with + as a space: Gift+12 becomes Gift 12,
        // which leads the sent message.
        app.open("/support/new/5|Gift+12")
        // The category is looked up by its id and the picker does not open.
        assertTrue(app.texts().toString(), "Gifts" in app.texts() && "Gift 12" in app.texts())
        type("phone", "+100")
        type("message", "Not received")
        // A photo uploaded in the form goes to the new ticket as a message of its own.
        (app.screen as UIScreenSupportCreateTicket).imageSelector.addImages(listOf(DataItemImageSelector(null, 1.0).apply { url = "https://cdn.example/a.jpg" }))
        app.click(AppResources.getStr("ui_support_create_new_ticket_button_text"))
        val body = app.sent("POST", "support/tickets")!!.body!!.utf8()
        assertTrue(body, "\"category_id\":5" in body && "\"message\":\"Gift 12\\nNot received\"" in body)
        // After idling 1500 the photo has gone out as a message to the new ticket's id 5 from the
        // answer.
        app.idle(1500)
        val image = app.sent("POST", "support/tickets/5/messages")!!.body!!.utf8()
        assertTrue(image, "\"image\"" in image && "a.jpg" in image)
    }

    @Test
    fun newTicketIsSentOnlyWithText() {
        app.backend.put("support/categories", """{"items": [{"id": 3, "name": "Other"}]}""")
        app.backend.put("POST", "support/tickets", ticket)
        app.start(token = "t")
        app.open("/support/new")
        app.click("Other")
        type("phone", "+100")
        val button = AppResources.getStr("ui_support_create_new_ticket_button_text")
        // No text yet: the button stays off.
        assertFalse(view(button).isEnabled)

        type("message", "Card lost")
        assertTrue(view(button).isEnabled)
        app.click(button)
        val body = app.sent("POST", "support/tickets")!!.body!!.utf8()
        assertTrue(body, "\"category_id\":3" in body && "\"message\":\"Card lost\"" in body && "\"phone\":\"+100\"" in body)
        assertTrue(AppResources.getStr("message_to_support_sent") in app.texts())
        app.click("OK")
        // The text also goes to the support messages kept in Parse (in the background).
        assertTrue(eventually { ParseQuery<ParseObject>("SupportMessages").find().any { it.get("message") == "Card lost" } })
    }

    @Test
    fun orderTicketOpensTheOpenOneOrStartsANewOne() {
        // The order's only ticket has status 4, so the order url leads to a new ticket in category
        // 17 about the order.
        app.backend.put("support/tickets?search=Order%207", """{"items": [{"id": 8, "generated_user_id": "u8", "status_id": 4, "category": {"id": 17}}]}""")
        app.backend.put("support/categories", """{"items": [{"id": 17, "name": "Orders"}]}""")
        app.start(token = "t")
        // The only ticket of the order is closed: a new one starts, about the order.
        app.open("/support/order/7")
        // The new ticket's url holds category 17 and the detail Order+7, shown as Order 7.
        assertEquals("/support/new17|Order+7", url())
        assertTrue("Order 7" in app.texts())

        // A ticket with status 2 for the same order is opened instead of a new one.
        app.backend.put("support/tickets?search=Order%207", """{"items": [{"id": 9, "generated_user_id": "u9", "status_id": 2, "category": {"id": 17}}]}""")
        app.backend.put("support/tickets/9/messages", """{"items": []}""")
        app.open("/support/order/7")
        assertEquals("/support/9", url())
        assertTrue(AppResources.getStr("send") in app.texts())
    }

    /**
     * Tries the check up to 100 times with idle(50) between, then once more, and returns the last
     * result rather than failing itself.
     */
    private fun eventually(check: () -> Boolean): Boolean {
        repeat(100) {
            if (check()) return true
            app.idle(50)
        }
        return check()
    }

    private fun url() = (app.screen as IScreenGetUrl).inAppUrl

    private fun type(hint: String, text: String) =
        app.type(text, app.fields().indexOfFirst { it.hint?.toString() == AppResources.getStr(hint) })

    /**
     * The first match wins and later ones are skipped; found!! throws when no TextView has the
     * text.
     */
    private fun view(text: String): View {
        var found: View? = null
        fun walk(v: View) {
            if (found == null && v is TextView && v.text.toString() == text) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(app.screen!!)
        return found!!
    }
}

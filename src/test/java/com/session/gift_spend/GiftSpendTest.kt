/*
 * Robolectric tests of a store's gifts. They cover listing a store's gifts, editing a gift and
 * saving it by PUT, refusing to send an invalid or empty gift, and spending a gift found by url
 * through GET then POST, up to the success screen and back out. Each test sets the backend
 * answers, starts with a token, opens a url and acts through clicks on visible texts, which appear
 * as their resource keys. Sends are checked in the recorded requests; refusals are checked by the
 * error text and the absence of a request.
 */
package com.session.gift_spend

import com.session.AppHarness
import com.session.core.ui.shell.nav.BaseScreen
import com.session.gift_spend.ui.UIScreenGiftSpend
import com.session.gift_spend.ui.UIScreenGiftSpendSuccess
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GiftSpendTest {
    @get:Rule
    val app = AppHarness()

    @Test
    fun storeGiftsList() {
        // One inactive gift.
        app.backend.put("market/personal-store/4/gifts", """{"items": [{"id": 9, "name": "Free coffee", "active": false}]}""")
        app.start(token = "t")
        app.open("/market/4/gifts")
        // The row's text begins with the name and may go on.
        app.click(app.texts().first { it.startsWith("Free coffee") })
        // Clicking a gift opens its page by its id.
        assertEquals("/kick/9/get", (app.screen as BaseScreen).inAppUrl)
    }

    @Test
    fun editGiftSavesChanges() {
        // An active gift with one good priced 12.5 and a quantity limit of 50.
        app.backend.put("market/personal-store/4/gifts/9", """{"name": "Free coffee", "image": "http://img/1.png",
            "goods": [{"id": 2, "name": "Latte", "quantity": 1, "price": 12.5}], "active": true, "quantity_limit": 50}""")
        app.start(token = "t")
        app.open("/market/4/gift/9")
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith("12.5") })
        // The name field is found by its loaded text.
        val name = app.fields().first { it.text.toString() == "Free coffee" }
        name.setText("Big coffee")
        // Switches `active` from true to false.
        app.click("gift_business_edit_active")
        app.click("save")
        val body = JSONObject(app.sent("PUT", "market/personal-store/4/gifts/9")!!.body!!.utf8())
        assertEquals("Big coffee", body.getString("name"))
        // The limit, left untouched, is still sent.
        assertEquals(50, body.getInt("quantity_limit"))
        assertFalse(body.getBoolean("active"))
    }

    @Test
    fun giftEndingBeforeItStartsIsNotSent() {
        // The gift starts after it ends.
        app.backend.put("market/personal-store/4/gifts/9", """{"name": "Free coffee", "image": "http://img/1.png",
            "goods": [{"id": 2, "name": "Latte", "quantity": 1}], "date_from": "2026-05-10T00:00:00+0000", "date_to": "2026-05-01T00:00:00+0000"}""")
        app.start(token = "t")
        app.open("/market/4/gift/9")
        app.click("save")
        // One message lists the failing fields by key: the date is listed, and the name, which is
        // filled, is not.
        val message = app.texts().first { it.startsWith("error_object_is_empty") }
        assertTrue(message, "expiry_date" in message && "gift_business_edit_name" !in message)
        assertNull(app.sent("PUT", "market/personal-store/4/gifts/9"))
    }

    @Test
    fun newGiftWithEmptyFieldsIsNotSent() {
        app.start(token = "t")
        // No gift id, so saving would create a gift with POST.
        app.open("/market/4/gift")
        app.click("save")
        val message = app.texts().first { it.startsWith("error_object_is_empty") }
        // Both the name and the goods are reported missing.
        assertTrue(message, "gift_business_edit_name" in message && "gift_business_edit_goods_title" in message)
        assertNull(app.sent("POST", "market/personal-store/4/gifts"))
    }

    @Test
    fun spendGiftByItsUrl() {
        // GET and POST are both answered.
        app.backend.put("gifts/spend", """{"gift": {"name": "Free coffee"}}""")
        app.backend.put("POST", "gifts/spend", """{"gift": {"name": "Free coffee"}}""")
        app.start(token = "t")
        app.open("/kick/spend?url=https%3A%2F%2Fgifts.example%2Fg%2F5")
        assertTrue(app.sent("GET", "gifts/spend")!!.target.contains("gifts.example"))
        app.click("gift_business_page_give_button")
        assertTrue(app.sent("POST", "gifts/spend")!!.target.contains("gifts.example"))
        val texts = app.texts()
        // The success alert is shown, with the gift's name in quotes.
        assertTrue(texts.toString(), "gift_business_page_success_alert" in texts && texts.any { "\"Free coffee\"" in it })
        // done closes the success, and the spent gift is not gone back to
        app.click("done")
        assertTrue(app.screen.toString(), app.screen !is UIScreenGiftSpendSuccess && app.screen !is UIScreenGiftSpend)
    }

    @Test
    fun refusedSpendingShowsTheError() {
        app.backend.put("gifts/spend", """{"gift": {"name": "Free coffee"}}""")
        // The server refuses with status 400 and a message.
        app.backend.put("POST", "gifts/spend", """{"message": "Gift already used"}""", 400)
        app.start(token = "t")
        app.open("/kick/spend?url=g5")
        app.click("gift_business_page_give_button")
        // The server's message is shown, and the success alert is not.
        assertTrue(app.texts().toString(), "Gift already used" in app.texts() && "gift_business_page_success_alert" !in app.texts())
    }

    @Test
    fun giftAlreadyGivenCannotBeGivenAgain() {
        // A gift with `available` set.
        app.backend.put("gifts/spend", """{"gift": {"name": "Free coffee", "available": {"id": 1, "name": "Given"}}}""")
        app.start(token = "t")
        app.open("/kick/spend?url=g5")
        assertTrue(app.texts().toString(), "gift_business_page_give_button" !in app.texts())
    }

    @Test
    fun successOpenedByItsUrl() {
        app.start(token = "t")
        app.open("/kick/spend/success")
        // The success screen can also be opened directly by its url.
        assertTrue(app.texts().toString(), "gift_business_page_success_alert" in app.texts())
    }
}

package com.session.loyalty_form

import com.session.AppHarness
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.utils.ViewHelper
import com.session.zxing.QrCodeView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoyaltyFormTest {
    @get:Rule
    val app = AppHarness()

    /** From the scanner: the user found by code, the receipt QR skipped, the form with a sum. */
    private fun openForm() {
        app.backend.put("users/search", """{"id": 7, "fio": "Ann Lee"}""")
        app.backend.put("market/personal-store", """{"items": [{"id": 5, "name": "Shop", "currency": "EUR"}]}""")
        app.start(token = "t")
        app.open("/loyalty/scanner")
        app.click("reg_business_search_user")
        app.type("M7", app.fields().indexOfFirst { it.hint == "client_code" })
        app.click("REG_BUSINESS_SEARCH_USER")
        assertEquals("/users/search?id=M7&phone=&qr=", app.sent("GET", "users/search")!!.target)
        assertTrue(app.texts().toString(), "Ann Lee" in app.texts())
        app.click("business_loyal_wizard_scanqr_receipt")
        app.click("reg_business_qr_skip")
        assertTrue(app.texts().toString(), "Shop" in app.texts())
    }

    @Test
    fun scannerFindsUserAndAddsReceipt() {
        app.backend.put("POST", "kicks/5/addCheque", """{"cashback_user_receives_percent": 5, "cashback_user_receives_amount": 2}""")
        openForm()
        app.type("40", app.fields().indexOfFirst { it.text.toString() == "0" })
        app.idle(600)
        assertEquals(0, JSONObject(app.sent("POST", "kicks/5/addCheque")!!.body!!.utf8()).getInt("confirmation"))
        assertTrue(app.texts().toString(), "5%" in app.texts())
        app.click("send")
        app.click("OK")
        val body = JSONObject(app.sent("POST", "kicks/5/addCheque")!!.body!!.utf8())
        assertEquals(1, body.getInt("confirmation"))
        assertEquals(7, body.getInt("user_id"))
        assertEquals(40.0, body.getDouble("sum"), 0.0)
        assertTrue(app.texts().toString(), "congratulation" in app.texts())
    }

    @Test
    fun refusedReceiptShowsTheError() {
        app.backend.put("POST", "kicks/5/addCheque", """{"message": "Store is closed"}""", 400)
        openForm()
        app.type("40", app.fields().indexOfFirst { it.text.toString() == "0" })
        app.idle(600)
        assertTrue(app.texts().toString(), "Store is closed" in app.texts())
        assertFalse((app.screen as BaseScreen).getUIButton().isEnabled)
    }

    @Test
    fun scannedGiftQrOpensItsSpending() {
        app.backend.put("gifts/spend", """{"gift": {"name": "Free coffee"}}""")
        app.start(token = "t")
        app.open("/loyalty/scanner")
        ViewHelper.SearchChild(QrCodeView::class.java, app.screen)!!.onCodeRead("https://gifts.example/g/5")
        app.idle()
        assertTrue(app.sent("GET", "gifts/spend")!!.target.contains("gifts.example"))
        assertEquals("/kick/spend?url=https%3A%2F%2Fgifts.example%2Fg%2F5", (app.screen as BaseScreen).inAppUrl)
    }

    @Test
    fun unknownUserOffersRegistration() {
        app.backend.put("GET", "users/search", """{"message": "no user"}""", 404)
        app.start(token = "t")
        app.open("/loyalty/scanner")
        app.click("reg_business_search_user")
        app.type("M7", app.fields().indexOfFirst { it.hint == "client_code" })
        app.click("REG_BUSINESS_SEARCH_USER")
        assertTrue(app.texts().toString(), "user_not_found" in app.texts() && "REGISTER_USER" in app.texts())
    }
}

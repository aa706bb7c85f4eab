/*
 * These Robolectric tests cover the business loyalty flow from /loyalty/scanner. A customer is
 * found by code or phone, and a receipt is then added either by typing a sum or by scanning the
 * receipt QR. Scanning a gift QR and opening the user's own QR are covered too. openUser then
 * openForm walk the shared path in order: search the user, choose the receipt step, then skip its
 * QR to reach the manual form. Store id 5 comes from the default store list, so every receipt goes
 * to kicks/5/addCheque. A preview post carries confirmation 0; after send and OK, a final post
 * carries 1. Tests read app.sent after each step to see which body went out.
 */
package com.session.loyalty_form

import com.session.AppHarness
import com.session.core.extensions.getStr
import com.session.core.ui.UIButtonIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.utils.ViewHelper
import com.session.profile.ui.qr.UIItemUserQR
import com.session.zxing.QrCodeView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoyaltyFormTest {
    @get:Rule
    val app = AppHarness()

    /** From the scanner: the user found by code. */
    private fun openUser(stores: String = """[{"id": 5, "name": "Shop", "currency": "EUR"}]""") {
        app.backend.put("users/search", """{"id": 7, "fio": "Ann Lee"}""")
        app.backend.put("market/personal-store", """{"items": $stores}""")
        app.start(token = "t")
        app.open("/loyalty/scanner")
        app.click("reg_business_search_user")
        // The code field is located by its hint rather than by position.
        app.type("M7", app.fields().indexOfFirst { it.hint == "client_code" })
        app.click("REG_BUSINESS_SEARCH_USER")
        // All three query parameters are always present; a search by code fills only id and leaves
        // phone and qr empty.
        assertEquals("/users/search?id=M7&phone=&qr=", app.sent("GET", "users/search")!!.target)
        assertTrue(app.texts().toString(), "Ann Lee" in app.texts())
        // This moves on to the receipt step, which offers the QR scanner; openForm skips it and
        // scannedReceiptQrGivesTheSum scans instead.
        app.click("business_loyal_wizard_scanqr_receipt")
    }

    /** The receipt QR skipped: the form, where nothing is sent until a sum is typed. */
    private fun openForm() {
        openUser()
        // Skipping the receipt QR leads to the manual form.
        app.click("reg_business_qr_skip")
        assertTrue(app.texts().toString(), "Shop" in app.texts())
        assertNull(app.sent("POST", "kicks/5/addCheque"))
        // The main button starts disabled; it is only enabled after the preview answer arrives.
        assertFalse((app.screen as BaseScreen).getUIButton().isEnabled)
    }

    @Test
    fun scannerFindsUserAndAddsReceipt() {
        app.backend.put("POST", "kicks/5/addCheque", """{"cashback_user_receives_percent": 5, "cashback_user_receives_amount": 2}""")
        openForm()
        // The sum field is the one showing "0".
        app.type("40", app.fields().indexOfFirst { it.text.toString() == "0" })
        // The form is given 600 ms of idle time before the preview request is read.
        app.idle(600)
        // The typed sum first yields a preview with confirmation 0. The answer's percent of 5 is
        // then shown as "5%".
        assertEquals(0, JSONObject(app.sent("POST", "kicks/5/addCheque")!!.body!!.utf8()).getInt("confirmation"))
        assertTrue(app.texts().toString(), "5%" in app.texts())
        // send, then OK in the confirmation, posts the cheque for real. That body has confirmation
        // 1, user_id 7 from the search answer and the sum 40.0, compared with zero tolerance.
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
        // A 400 answer with a message puts that message on screen and leaves the button disabled.
        app.backend.put("POST", "kicks/5/addCheque", """{"message": "Store is closed"}""", 400)
        openForm()
        app.type("40", app.fields().indexOfFirst { it.text.toString() == "0" })
        app.idle(600)
        assertTrue(app.texts().toString(), "Store is closed" in app.texts())
        assertFalse((app.screen as BaseScreen).getUIButton().isEnabled)
    }

    @Test
    fun scannedReceiptQrGivesTheSum() {
        app.backend.put("POST", "kicks/5/addCheque", """{"sum": 40, "cashback_user_receives_percent": 5}""")
        openUser()
        // A receipt string is handed to the scanner as if it were read. It goes to the server
        // unchanged as qr_data with sum null, and the 40 shown comes from the server's answer.
        ViewHelper.SearchChild(QrCodeView::class.java, app.screen)!!.onCodeRead("t=20260101&s=40.00&fn=1")
        app.idle(600)
        val preview = JSONObject(app.sent("POST", "kicks/5/addCheque")!!.body!!.utf8())
        assertEquals("t=20260101&s=40.00&fn=1", preview.getString("qr_data"))
        assertTrue(preview.isNull("sum"))
        assertTrue(app.texts().toString(), "40" in app.texts() && "5%" in app.texts())
        app.click("send")
        app.click("OK")
        assertEquals(1, JSONObject(app.sent("POST", "kicks/5/addCheque")!!.body!!.utf8()).getInt("confirmation"))
    }

    @Test
    fun photoOfTheReceiptIsSent() {
        val picture = app.galleryPicture()
        // The upload answers with key k1, which must then appear in the first entry of the
        // cheque's "photos" array.
        app.backend.put("POST", "sim/files/upload-file-part", """{"responce": {"key": "k1"}}""")
        app.backend.put("POST", "kicks/5/addCheque", """{"cashback_user_receives_percent": 5}""")
        openForm()
        // The add-photo control's text ends with that key, so it is matched by suffix.
        app.click(app.texts().first { it.endsWith("business_loyal_wizard_add_photo") })
        app.click(getStr("from_gallery"))
        app.pickFromGallery(picture, "image/*")
        app.type("40", app.fields().indexOfFirst { it.text.toString() == "0" })
        app.idle(600)
        val photo = JSONObject(app.sent("POST", "kicks/5/addCheque")!!.body!!.utf8()).getJSONArray("photos").getJSONObject(0)
        assertTrue(photo.toString(), "k1" in photo.getString("photo") && photo.getString("type") == "photo")
    }

    @Test
    fun formWithoutStoreSendsNothing() {
        // With an empty store list, nothing can be posted, even after a sum is typed.
        openUser("[]")
        app.click("reg_business_qr_skip")
        app.type("40", app.fields().indexOfFirst { it.text.toString() == "0" })
        app.idle(600)
        assertNull(app.sent("POST", "kicks/5/addCheque"))
        assertFalse((app.screen as BaseScreen).getUIButton().isEnabled)
    }

    @Test
    fun userSearchByPhoneShowsServerError() {
        // The countries directory supplies the +371 prefix and the mask. The phone field is then
        // found by the mask, used as its hint.
        app.backend.put("directory/countries", """{"countries": [{"id": 1, "name": "Latvia", "code": 371, "mask": "__ ___ ___", "minPhoneLength": 8, "language": "en"}]}""")
        app.backend.put("GET", "users/search", """{"message": "Search is down"}""", 500)
        app.start(token = "t")
        app.open("/loyalty/scanner")
        app.click("reg_business_search_user")
        assertTrue(app.texts().toString(), "+371" in app.texts())
        app.type("12345678", app.fields().indexOfFirst { it.hint == "__ ___ ___" })
        app.click("REG_BUSINESS_SEARCH_USER")
        // The phone is the prefix plus the typed digits, URL-encoded: "+37112345678" goes out as
        // "%2B37112345678", while id and qr stay empty.
        assertEquals("/users/search?id=&phone=%2B37112345678&qr=", app.sent("GET", "users/search")!!.target)
        // A 500 answer is shown as a text starting with server_error, not as the server's own
        // message.
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith("server_error") })
    }

    @Test
    fun scannedGiftQrOpensItsSpending() {
        app.backend.put("gifts/spend", """{"gift": {"name": "Free coffee"}}""")
        app.start(token = "t")
        app.open("/loyalty/scanner")
        // A scanned URL is handled as a gift. The gifts/spend request carries it, and the new
        // screen's URL carries it percent-encoded in its url parameter.
        ViewHelper.SearchChild(QrCodeView::class.java, app.screen)!!.onCodeRead("https://gifts.example/g/5")
        app.idle()
        assertTrue(app.sent("GET", "gifts/spend")!!.target.contains("gifts.example"))
        assertEquals("/kick/spend?url=https%3A%2F%2Fgifts.example%2Fg%2F5", (app.screen as BaseScreen).inAppUrl)
    }

    @Test
    fun unknownUserOffersRegistration() {
        // A 404 on the search offers registration instead of an error.
        app.backend.put("GET", "users/search", """{"message": "no user"}""", 404)
        app.start(token = "t")
        app.open("/loyalty/scanner")
        app.click("reg_business_search_user")
        app.type("M7", app.fields().indexOfFirst { it.hint == "client_code" })
        app.click("REG_BUSINESS_SEARCH_USER")
        assertTrue(app.texts().toString(), "user_not_found" in app.texts() && "REGISTER_USER" in app.texts())
    }

    @Test
    fun qrIconShowsTheUsersOwnQr() {
        // The profile answer supplies the account's member_id for the user's QR screen.
        app.backend.put("profile/12", """{"id": 12, "account": {"member_id": "m12"}}""")
        app.signIn()
        app.start()
        // the home tab is the scanner
        assertTrue(app.screen is UIScreenLoyaltyScanner)
        // single() fails unless exactly one shell icon uses "ic_tab_qr_svg". The size check shows
        // it was laid out, not just created.
        val icon = ViewHelper.SearchChildren(UIButtonIcon::class.java, app.shell).single { it.data?.icon == "ic_tab_qr_svg" }
        assertTrue(icon.width > 0 && icon.height > 0)
        icon.performClick()
        app.idle()
        assertEquals("/user/qr", (app.screen as BaseScreen).inAppUrl)
        // The QR screen must both have the /user/qr URL and contain the user's QR item.
        assertNotNull(ViewHelper.SearchChild(UIItemUserQR::class.java, app.screen))
    }
}

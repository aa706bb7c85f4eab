/*
 * Drives the wallet screens end to end against the backend: each test puts the JSON answers it
 * needs, then goes through start(), opens a screen by its in-app path, acts through the harness
 * (tap, type, click by text) and checks either the texts on screen or the exact request the app
 * sent. The shops list feeds both the payout-options and the balances answers. The last test works
 * on ModuleLoader's currency state directly rather than through a screen.
 */
package com.session.wallet

import com.session.AppHarness
import com.session.core.api.CoreApi
import com.session.core.api.RequestCountries
import com.session.core.utils.Language
import com.session.core.utils.ViewHelper
import com.session.wallet.ui.items.UIPanelCards
import com.session.wallet.ui.items.UIItemTwoButtonsAndMore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The wallet: history, transfer, transaction details and the currency choice. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class WalletTest {
    @get:Rule
    val app = AppHarness()

    /**
     * The directory answers go in before sign-in and start so they are there when the app first
     * asks; the UK country names currency 2 (GBP) as its default, which the currency test expects
     * to be picked.
     */
    private fun start() {
        app.backend.put("directory/countries", """{"countries": [{"id": 1, "name": "UK", "default_currency": {"currencyId": 2}}]}""")
        app.backend.put("directory/currency", """[{"id": 1, "iso": "EUR"}, {"id": 2, "iso": "GBP"}]""")
        app.signIn()
        app.start("t")
    }

    /**
     * Two shops, both holding currency 3 (shown as EUR): Shop A (id 4) with 20 and Shop B (id 5)
     * with 0; these ids and currency 3 come back in the request bodies and query the tests check.
     */
    private val shops = """[{"id": 4, "name": "Shop A", "balances": [{"currencyId": 3, "currencyShowCode": "EUR", "balanceAmount": 20}]},
        {"id": 5, "name": "Shop B", "balances": [{"currencyId": 3, "currencyShowCode": "EUR", "balanceAmount": 0}]}]"""

    @Test
    fun historyShowsOperationsByDate() {
        app.backend.put("market/personal-store/payout-options", shops)
        app.backend.put("market/history", """[{"id": 1, "date": "2024-03-05T10:00:00+0000", "type_id": 4, "type_name": "Transfer", "another_store_name": "Shop B", "amount": 5}]""")
        start()
        app.open("/business/wallet/history")
        // The operation's ISO date is shown as a day heading, and its row text starts with the
        // type name followed by the other store's name.
        assertTrue(app.texts().toString(), "05 March 2024" in app.texts() && app.texts().any { it.startsWith("Transfer Shop B") })
    }

    @Test
    fun aCardShowsItsStoresOperations() {
        app.backend.put("market/personal-store/payout-options", shops)
        app.backend.put("market/4/history", """[{"id": 2, "date": "2024-03-06T10:00:00+0000", "type_id": 1, "type_name": "Sale", "another_store_name": "Shop C", "amount": 5}]""")
        start()
        app.open("/business/wallet/history")
        // Child 0 is Shop A's card; clicking it loads that store's history from market/4/history,
        // with currency_id taken from the card's balance (3).
        ViewHelper.SearchChild(UIPanelCards::class.java, app.screen)!!.linearCards.getChildAt(0).performClick()
        app.idle()
        assertEquals("3", app.sent("GET", "market/4/history")?.url?.queryParameter("currency_id"))
        assertTrue(app.texts().toString(), "06 March 2024" in app.texts())
    }

    @Test
    fun makePrimarySendsOnlyTheCurrency() {
        app.backend.put("market/personal-store/payout-options", shops)
        app.backend.put("PUT", "market/personal-store/5", """{"id": 5}""")
        start()
        app.open("/business/wallet/history")
        ViewHelper.SearchChild(UIPanelCards::class.java, app.screen)!!.linearCards.getChildAt(1).performClick()
        app.idle()
        // Shop B's buttons: top-up, then make primary at about three quarters of the width
        val buttons = ViewHelper.SearchChild(UIItemTwoButtonsAndMore::class.java, app.screen)!!
        app.tap(buttons, buttons.width * 0.73f, buttons.height / 2f)
        app.click("CHANGE")
        // Only the payout currency goes in the body; Shop B's id travels in the path.
        assertEquals("""{"payout_currency_id":3}""", app.sent("PUT", "market/personal-store/5")?.body?.utf8())
    }

    @Test
    fun transferSendsAmountAndReceiver() {
        app.backend.put("market/balances", shops)
        start()
        app.open("/business/wallet/transfer")
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Shop A", "Shop B")))
        app.type("7.5")
        app.click("continue_")
        app.click("BUTTON_TRANSFER_TO_PARTNER_TITLE")
        // With no store in the path, Shop A is written off and Shop B credited, in currency 3,
        // with the typed amount sent as a number.
        assertEquals("""{"write_off_store_id":4,"credit_to_store_id":5,"currency_id":3,"amount":7.5}""", app.sent("POST", "market/transfer")?.body?.utf8())
    }

    @Test
    fun transferNeedsAPositiveAmount() {
        app.backend.put("market/balances", shops)
        start()
        app.open("/business/wallet/5/transfer/3")
        // Empty, zero and a bare minus sign must each leave the user on the amount step, so the
        // confirm button never appears.
        listOf("", "0", "-").forEach {
            app.type(it)
            app.click("continue_")
            assertFalse(it, "BUTTON_TRANSFER_TO_PARTNER_TITLE" in app.texts())
        }
        // the store and currency of the url are the ones written off
        app.type("2")
        app.click("continue_")
        app.click("BUTTON_TRANSFER_TO_PARTNER_TITLE")
        val body = app.sent("POST", "market/transfer")?.body?.utf8().orEmpty()
        assertTrue(body, body.startsWith("""{"write_off_store_id":5,"credit_to_store_id":4,"currency_id":3,"""))
    }

    @Test
    fun transferErrorIsShown() {
        app.backend.put("market/balances", shops)
        // The transfer is answered with 400; its message field must reach the screen and no
        // success dialog may follow.
        app.backend.put("POST", "market/transfer", """{"message": "Not enough funds"}""", 400)
        start()
        app.open("/business/wallet/transfer")
        app.type("7.5")
        app.click("continue_")
        app.click("BUTTON_TRANSFER_TO_PARTNER_TITLE")
        assertTrue(app.texts().toString(), "Not enough funds" in app.texts())
        assertFalse("dialog_success_title" in app.texts())
    }

    @Test
    fun transactionDetailsShowTheOperation() {
        app.backend.put("market/history/5", """{"data": [{"object_id": 5, "type_id": 1, "type_name": "Sale", "another_store_name": "Shop B",
            "date": "2024-03-05T10:00:00+0000", "user_fio": "Bob", "amount": 3}]}""")
        start()
        app.open("/business/transaction/details/5")
        assertTrue(app.texts().toString(), "Sale Shop B" in app.texts() && app.texts().any { "Bob" in it })
    }

    @Test
    fun currencyIsSavedElseCountryDefaultElseEur() {
        start()
        app.open("/business/wallet/history")
        // After start the country default applies: id 2, from the UK's default_currency.
        assertEquals(2, ModuleLoader.currencyData?.getInteger(null, "id"))
        ModuleLoader.currencyData = CoreApi.currencyDictionary.getCacheData()!!.createList("id", "items", null)[0]
        // A currency already set (the first dictionary item, id 1) is kept: checkCurrency returns
        // false and leaves it as it is.
        assertFalse(ModuleLoader.checkCurrency())
        assertEquals(1, ModuleLoader.currencyData?.getInteger(null, "id"))
        ModuleLoader.currencyData = null
        // With nothing set and the countries cache cleared for the current language, checkCurrency
        // ends on the EUR entry of the currency dictionary.
        RequestCountries.clearCacheData(Language.code())
        ModuleLoader.checkCurrency()
        assertEquals("EUR", ModuleLoader.currencyData?.getString(null, "iso"))
    }
}

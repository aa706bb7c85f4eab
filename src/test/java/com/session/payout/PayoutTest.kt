/*
 * Tests the payout screens with stubbed options and history. The business screen is opened by its
 * path, whose two numbers become the store and the currency. The client overview is reached by
 * calling the module's openPayout by reflection, and then shows the balance cards, the total and
 * the dated history.
 */
package com.session.payout

import com.session.AppHarness
import com.session.core.ui.shell.nav.INavShell
import com.session.payout.ui.v3.UIScreenPayoutV3
import com.garraria.AppResources
import com.garraria.modules.Modules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayoutTest {
    @get:Rule
    val app = AppHarness()

    @Test
    fun businessPayoutMethods() {
        app.backend.put("market/personal-store/payout-options",
            """{"items": [{"id": 5, "name": "Shop", "balances": [{"currencyId": 2, "balanceAmount": 30, "methods": [{"name": "Bank card"}]}]}]}""")
        app.start(token = "t")
        app.open("/payout/business/5/2")
        assertTrue("Bank card" in app.texts())
        // The currency from the path goes out as currency_id.
        assertEquals("/market/personal-store/payout-options?currency_id=2", app.sent("GET", "market/personal-store/payout-options")?.target)
    }

    @Test
    fun payoutOverviewCardsAndHistory() {
        app.backend.put("payout/options", """{"items": [
            {"id": 2, "name": "Euro", "balanceAmount": 120, "convertedBalanceAmount": 120, "currencyShowCode": "EUR", "methods": [{"name": "Bank card"}]},
            {"id": 3, "name": "Dollar", "balanceAmount": 10, "convertedBalanceAmount": 9, "currencyShowCode": "USD"}]}""")
        app.backend.put("payout/history", """{"items": [{"id": 8, "type_name": "Payout to card", "amount": -20, "date": "2021-03-05T10:00:00+0000"}]}""")
        app.start(token = "t")
        val screen = openClientPayout()
        val texts = app.texts()
        // The total adds the converted amounts: 120 plus 9 gives 129, not the 130 of the raw
        // balances.
        assertTrue(texts.toString(), texts.any { it.startsWith(AppResources.getStr("payout_total_funds")) && "129" in it })
        // Each history row follows the header of its date.
        assertTrue("Payout to card" in texts[texts.indexOf("05 March 2021") + 1])

        // Opening a card shows the history of its currency; back closes it.
        app.click(texts.first { it.startsWith("Euro") })
        // A card selects its currency, and the history is fetched again for it.
        assertEquals(2, screen.selectedCurrency)
        assertTrue(app.sent("GET", "payout/history")!!.target.contains("currency_id=2&"))
        app.back()
        // Back first clears the selection and stays on the same screen.
        assertNull(screen.selectedCurrency)
        assertTrue(app.screen === screen)
    }

    @Test
    fun emptyHistoryShowsNoData() {
        app.backend.put("payout/options", """{"items": []}""")
        app.backend.put("payout/history", """{"items": []}""")
        app.start(token = "t")
        openClientPayout()
        assertTrue(AppResources.getStr("no_data") in app.texts())
    }

    /** /payout of a client app runs the module's openPayout; this build is the business app. */
    private fun openClientPayout(): UIScreenPayoutV3 {
        // openPayout takes a nullable Int, hence the boxed parameter type, and is called with null
        // for no currency. isAccessible lets the call through even if the method is not public.
        val module = Modules.all.first { it is ModuleLoader }
        module.javaClass.getDeclaredMethod("openPayout", INavShell::class.java, Int::class.javaObjectType)
            .apply { isAccessible = true }.invoke(module, app.shell, null)
        app.idle()
        return app.screen as UIScreenPayoutV3
    }
}

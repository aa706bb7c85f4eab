/*
 * Opens the core's pickers from module screens and reads what they show through dialogTexts, which
 * collects the visible texts of every window in AbstractDialogView.Dialog.AllWindows. The country
 * selector is opened from the staff form and filtered by typing; the date picker is opened from
 * the wallet history, and the date chosen must appear in the history request. Each test puts its
 * backend answers in before the app starts.
 */
package com.session.core

import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import com.session.AppHarness
import com.session.core.dialog.AbstractDialogView
import com.session.core.extensions.getStr
import com.session.core.utils.ViewHelper
import com.session.wallet.ui.items.UIItemWalletMyOperations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The core's pickers as the modules open them: the country selector and the calendar. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DialogsTest {
    @get:Rule
    val app = AppHarness()

    private fun signedIn() {
        app.signIn()
        app.start("t")
    }

    /** The texts of the open dialogs. */
    private fun dialogTexts(): List<String> {
        val texts = ArrayList<String>()
        fun walk(v: View) {
            // An invisible view hides its whole subtree, so nothing below it is collected.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // Windows are walked in list order and each one depth first, so texts come in layout
        // order.
        AbstractDialogView.Dialog.AllWindows.forEach(::walk)
        return texts
    }

    @Test
    fun countrySelectorFiltersByTheTypedName() {
        app.backend.put("company/roles", """{"items": [{"id": 2, "name": "Cashier", "store": true}, {"id": 3, "name": "Manager"}]}""")
        app.backend.put("market/personal-store", """{"items": [{"id": 5, "name": "Shop"}]}""")
        app.backend.put("communities/settings", """{"items": []}""")
        // The countries differ only in id, name and code; mask, minimum length and language are
        // the same.
        fun country(id: Int, name: String, code: Int) = """{"id": $id, "name": "$name", "code": $code, "mask": "__ ___ ___", "minPhoneLength": 8, "language": "en"}"""
        app.backend.put("directory/countries", """{"countries": [${country(1, "Latvia", 371)}, ${country(2, "Lithuania", 370)}, ${country(3, "Estonia", 372)}]}""")
        app.start("t")
        app.open("/staff/add")
        app.click("Latvia")
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(listOf("Latvia", "Lithuania", "Estonia")))
        // Typed in capitals yet matching Lithuania, so the filter ignores case; Latvia also begins
        // with L but drops out.
        app.type("LIT")
        // Only the country names are kept, since the dialog holds other texts too.
        assertEquals(listOf("Lithuania"), dialogTexts().filter { it == "Latvia" || it == "Lithuania" || it == "Estonia" })
        app.click("Lithuania")
        // Picking a country closes the dialog and puts the name on the form.
        assertTrue(AbstractDialogView.Dialog.AllWindows.isEmpty())
        assertTrue(app.texts().toString(), "Lithuania" in app.texts())
    }

    @Test
    fun calendarDateFiltersTheWalletHistory() {
        // Country UK has currency 2, which is GBP; the one payout option holds a GBP balance, and
        // the history is empty.
        app.backend.put("directory/countries", """{"countries": [{"id": 1, "name": "UK", "default_currency": {"currencyId": 2}}]}""")
        app.backend.put("directory/currency", """[{"id": 2, "iso": "GBP"}]""")
        app.backend.put("market/personal-store/payout-options", """[{"id": 4, "name": "Shop A", "balances": [{"currencyId": 2, "currencyShowCode": "GBP", "balanceAmount": 20}]}]""")
        app.backend.put("market/history", """[]""")
        signedIn()
        app.open("/business/wallet/history")
        // the calendar icon of "my operations" shows the date fields
        ViewHelper.SearchChild(UIItemWalletMyOperations::class.java, app.screen)!!.getChildAt(1).performClick()
        app.idle()
        // The date field's text is the hint followed by a space.
        app.click(getStr("ui_posts_spinner_date_from_hint") + " ")
        // Month 2 is March, counting from zero, hence date_from=2024-03-05.
        ViewHelper.SearchChild(DatePicker::class.java, AbstractDialogView.Dialog.AllWindows.last())!!.updateDate(2024, 2, 5)
        app.click("OK")
        // Any history request starting with that date passes; the message lists all the request
        // targets.
        assertNotNull(app.backend.requests.map { it.target }.toString(),
            app.backend.requests.lastOrNull { it.target.startsWith("/market/history?date_from=2024-03-05") })
    }
}

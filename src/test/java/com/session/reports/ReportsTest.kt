/*
 * Robolectric tests of the report screens: a filter's account list, the partner search with its
 * back navigation, and a report row. Each test puts the answers, starts with a token and opens a
 * url. row() builds a UIItemReportRow from JSON outside any screen, so its click alone decides
 * whether a filter screen opens.
 */
package com.session.reports

import com.session.AppHarness
import com.session.core.Urls
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.reports.ui.UIItemReportRow
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    @get:Rule
    val app = AppHarness()

    @Test
    fun filterAccounts() {
        app.backend.put("reports/filters", """{"filters": [{"id": 3, "name": "Active partners"}]}""")
        app.backend.put("reports/filters/3/accounts", """{"items": [{"id": 11, "name": "Ann"}]}""")
        app.start(token = "t")
        app.open("/filter/3")
        // The title comes from the filters list when the url names no filter.
        assertEquals(listOf("Active partners", "Ann"), app.texts().filter { it == "Active partners" || it == "Ann" })

        // the report id is any text
        app.open("/filter/3/r&1/7")
        // The report id r&1 is percent-encoded as r%261 in the query, so its & does not split the
        // parameters; the account id 7 follows.
        assertEquals("/reports/filters/3/accounts?report_id=r%261&account_id=7", app.sent("GET", "reports/filters/3/accounts")?.target)
    }

    @Test
    fun partnerSearch() {
        app.backend.put("reports/accounts", """{"items": [{"id": 4, "name": "Bob", "user": {"id": 9}}]}""")
        app.start(token = "t")
        app.open("/partner/search")
        assertTrue("Bob" in app.texts())
        app.click("Bob")
        // A partner click runs the url of the partner's user (user id 9, not the account id 4).
        assertEquals("/user/9", Urls.runnedUrl)
    }

    @Test
    fun backFromThePartnerReturnsToItsSearch() {
        app.backend.put("reports/accounts", """{"items": [{"id": 4, "name": "Bob", "user": {"id": 9}}]}""")
        app.backend.put("profile/9", """{"id": 9, "name": "Bob"}""")
        app.start(token = "t")
        app.open("/partner/search")
        app.type("Bo")
        app.idle(600)
        // Checked after idling 600; only the part before the first & is compared, so further
        // parameters do not matter.
        assertEquals("/reports/accounts?name=Bo", app.sent("GET", "reports/accounts")?.target?.substringBefore("&"))
        app.click("Bob")
        app.back()
        // Back returns to the search, which still shows the query Bo and its result.
        assertEquals("/partner/search", (app.screen as IScreenGetUrl).inAppUrl)
        assertTrue(app.texts().toString(), "Bo" in app.texts() && "Bob" in app.texts())
    }

    @Test
    fun reportRowOpensItsFilterOnlyWhenClickable() {
        app.backend.put("reports/filters/3/accounts", """{"items": []}""")
        app.start(token = "t")
        val before = app.screen
        // Without filterId the row does nothing, so the screen stays the very same object.
        row("""{"name": "Total", "value": 12}""").performClick()
        app.idle()
        assertTrue(app.screen === before)

        // With filterId 3 the row opens /filter/3.
        row("""{"name": "Partners", "value": 12, "filterId": 3}""").performClick()
        app.idle()
        assertEquals("/filter/3", (app.screen as IScreenGetUrl).inAppUrl)
    }

    private fun row(json: String) = UIItemReportRow(app.activity!!).apply { setData(0, DataItemDynamic(JSONObject(json))) }
}

package com.session.search

import com.session.AppHarness
import com.session.core.interfaces.ISearchPlugin
import com.garraria.modules.Helpers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule
    val app = AppHarness()

    /** A search page, as the modules register theirs: the reports' search of partners. */
    class PartnersPage : ISearchPlugin {
        override val url = "/partner/search"
        override val title = "Partners"
        override val icon: String? = null
        override val sort = 0
        override val isActive = true
    }

    @Test
    fun searchPassesTheQueryToItsPage() {
        Helpers.registerPlugin(ISearchPlugin::class.java.name, PartnersPage::class.java.name)
        app.backend.put("reports/accounts", """{"items": [{"id": 4, "name": "Bob"}]}""")
        app.start(token = "t")
        app.open("/search?query=Bob")
        app.idle(600) // the page searches 500 ms after the query is set
        assertEquals("/search", (app.screen as UIScreenSearch).inAppUrl)
        assertTrue(app.texts().toString(), "Bob" in app.texts())
        assertTrue(app.sent("GET", "reports/accounts")!!.target.contains("name=Bob&"))
    }
}

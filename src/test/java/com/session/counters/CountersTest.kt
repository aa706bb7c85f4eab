/*
 * Checks that the menu counts fetched at the start reach the profile header's pages. The backend
 * answers `users/menu-counts` with a staff request count of 2, and the user signs in as a company
 * admin so that a /staff page exists. That page is invalidated, and its `newCounter` must then be
 * 2.
 */
package com.session.counters

import com.session.AppHarness
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.profile.my.UIScreenProfileMy
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountersTest {
    @get:Rule
    val app = AppHarness()

    @Test
    fun countsAskedAtTheStartShowOnTheProfilesPages() {
        app.backend.put("users/menu-counts", """{"staff_request_count": 2}""")
        app.backend.put("profile/12", """{"id": 12, "name": "Anna"}""")
        // the company's admin, who has the staff page
        app.signIn(AppHarness.USER.replace("\"id\": 12,", "\"id\": 12, \"business_company_role\": 1,"))
        // Started without a token argument, unlike most other tests.
        app.start()
        app.open("/profile/my")
        val manager = (app.screen as UIScreenProfileMy).components.first { it is DynamicHeaderManager } as DynamicHeaderManager
        val staff = manager.getPages()!!.first { it.url == "/staff" }
        // Invalidated first; the count is expected in `newCounter` after that.
        staff.invalidate()
        assertEquals(2, staff.newCounter)
    }
}

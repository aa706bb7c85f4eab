/*
 * Robolectric tests of the rating history screen and of the rating panel in a user's profile.
 * profile() puts a profile answer with or without a rating block, start() signs in and starts with
 * a token, and panel() finds the UIPanelRating anywhere under the activity's decor view, failing
 * with a NullPointerException when there is none.
 */
package com.session.rating_sessia

import com.session.AppHarness
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.getFullInAppUrl
import com.session.core.utils.ViewHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rating: its history screen and the panel in a user's profile. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class RatingSessiaTest {
    @get:Rule
    val app = AppHarness()

    private fun profile(id: Int, rank: String?) {
        // With a rank the profile gets a rating block (rating 12.5, rank id 2 named by the rank);
        // with null the block is left out, so profile(8, null) puts only the id and the name.
        val rating = rank?.let { """, "rating_sessia": {"rating": 12.5, "rank": {"id": 2, "name": "$it"}}""" } ?: ""
        app.backend.put("profile/$id", """{"id": $id, "name": "Bob"$rating}""")
    }

    private fun start() {
        app.signIn()
        app.start("t")
    }

    private fun panel() = ViewHelper.SearchChild(UIPanelRating::class.java, app.activity!!.window.decorView)!!

    @Test
    fun historyGroupsOpenWithMore() {
        app.backend.put("users/rating", """[{"id": 1, "name": "Bronze"}, {"id": 2, "name": "Silver"}]""")
        app.backend.put("users/rating_history", """[{"id": 5, "name": "Purchases", "sum": 10, "items": [{"id": 51, "name": "Order 51", "sum": 4}]}]""")
        profile(12, "Silver")
        start()
        app.open("/rating/sessia")
        assertTrue(app.texts().toString(), app.texts().containsAll(listOf("Bronze", "Silver", "Purchases")))
        assertFalse("Order 51" in app.texts())
        // more toggles the group: the first click shows its items, the second hides them again.
        app.click("more")
        assertTrue("Order 51" in app.texts())
        app.click("more")
        assertFalse("Order 51" in app.texts())
    }

    @Test
    fun panelOpensTheRatingPageAndHasNoWidthWithoutRank() {
        profile(7, "Gold")
        profile(8, null)
        start()
        app.open("/user/7")
        // A rank gives the panel a width; without one (user 8) it measures 0.
        assertTrue(panel().measuredWidth > 0)
        panel().performClick()
        app.idle()
        // The click opens the rating as a page of the same user's profile, with the user's id at
        // the end of the page url.
        assertEquals("/user/7?page=/rating/sessia/7", (app.screen as? IScreenGetUrl)?.getFullInAppUrl())
        // another user's rating: the rank, without the own history
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith("Gold") })
        assertFalse("rating_history" in app.texts() || app.sent("GET", "users/rating_history") != null)
        app.open("/user/8")
        assertEquals(0, panel().measuredWidth)
    }
}

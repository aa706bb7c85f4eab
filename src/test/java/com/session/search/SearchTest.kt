/*
 * Robolectric test that the search screen hands its query to each of its pages: the page parameter
 * in the url picks the first page, and a page switched to later through the screen's
 * DynamicHeaderManager loads with the same query.
 */
package com.session.search

import com.session.AppHarness
import com.session.core.utils.scrollheader.DynamicHeaderManager
import com.session.posts.search.UIScreenPostsSearch
import com.session.posts.ui.community.UIScreenCommunitiesSearch
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule
    val app = AppHarness()

    /** The pages are the ones the modules register (here the posts module's posts and communities). */
    @Test
    fun searchPassesTheQueryToItsPages() {
        app.backend.put("posts/search", """{"posts": [{"id": 1, "title": "Soup"}]}""")
        app.backend.put("communities/search", """{"items": [{"community": {"id": 4, "title": "Soup club"}}]}""")
        app.start(token = "t")
        app.open("/search?page=/posts/search&query=Soup")
        val screen = app.screen as UIScreenSearch
        // The manager is a private field of UIScreenSearch, read by reflection.
        val manager = UIScreenSearch::class.java.getDeclaredField("manager").apply { isAccessible = true }.get(screen) as DynamicHeaderManager
        assertTrue(manager.currentPageView is UIScreenPostsSearch)
        assertTrue(app.sent("GET", "posts/search")!!.target.endsWith("?query=Soup"))

        // Another page gets the same query when it is shown.
        manager.setPage("/communities/search", false)
        app.idle()
        assertTrue(manager.currentPageView is UIScreenCommunitiesSearch)
        assertTrue(app.sent("GET", "communities/search")!!.target.endsWith("query=Soup"))
        assertTrue(app.texts().toString(), "Soup club" in app.texts())
    }
}

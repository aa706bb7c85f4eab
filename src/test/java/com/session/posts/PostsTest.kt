/*
 * Tests the posts and communities screens. Each test stubs the server, opens an in-app path or web
 * link, and checks the screen's URL, its texts, the posts in its list or the JSON bodies the app
 * sends. The helpers read the current screen's in-app URL, the titles of the DataPost items in the
 * list, a sent body parsed as JSON, and a field's index by its hint.
 */
package com.session.posts

import android.graphics.Bitmap
import android.graphics.Canvas
import com.session.AppHarness
import com.session.core.data.DataPost
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.utils.ViewHelper
import com.session.posts.ui.BaseUIScreenPosts
import com.session.posts.ui.UIItemPost
import com.garraria.Dimens
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PostsTest {
    @get:Rule
    val app = AppHarness()

    /**
     * Null when the current screen has no in-app URL.
     */
    private fun url() = (app.screen as? IScreenGetUrl)?.inAppUrl

    /**
     * Only DataPost items count; other adapter items are left out.
     */
    private fun postTitles() = (app.screen as BaseUIScreenPosts).listView.adapter.filterIsInstance<DataPost>().map { it.title }

    /**
     * Throws when no such request was made, so the test fails there.
     */
    private fun body(method: String, path: String) = JSONObject(app.sent(method, path)!!.body!!.utf8())

    /**
     * Gives -1 when no field has that hint.
     */
    private fun field(hint: String) = app.fields().indexOfFirst { it.hint == hint }

    @Test
    fun userChecksFeed() {
        app.backend.put("posts/user/7", """{"posts": [{"id": 1, "title": "Hello", "user": {"id": 7, "name": "Ann"}}]}""")
        app.start(token = "t")
        app.open("/posts/user/7/checks")
        assertEquals("/posts/user/7/checks", url())
        // The checks suffix of the path becomes checks=1; the nochecks path below gives checks=0.
        assertTrue(app.sent("GET", "posts/user/7")!!.target.endsWith("?checks=1"))
        assertEquals(listOf("Hello"), postTitles())
    }

    @Test
    fun authorOpensTheirProfile() {
        app.backend.put("posts/user/7", """{"posts": [{"id": 1, "title": "Hello", "user": {"id": 7, "name": "Ann"}}]}""")
        app.start(token = "t")
        app.open("/posts/user/7")
        // a tap on the author's row, at the top of the post
        val post = ViewHelper.SearchChild(UIItemPost::class.java, app.screen)!!
        // A tap at Dimens.d20 from the item's top left corner lands on the author's row and opens
        // their profile.
        app.tap(post, Dimens.d20.toFloat(), Dimens.d20.toFloat())
        assertEquals("/user/7", url())
    }

    @Test
    fun communityPostShowsTheCommunitysLogo() {
        app.backend.put("posts/user/7", """{"posts": [{"id": 1, "title": "Hello", "user": {"id": 7, "name": "Ann"},
            "community": {"id": 4, "title": "Runners", "logo_image": "${app.backend.url}resources/runners.png"}}]}""")
        app.start(token = "t")
        app.open("/posts/user/7")
        val post = ViewHelper.SearchChild(UIItemPost::class.java, app.screen)!!
        // Drawing the item into a bitmap starts the logo load; the test then polls up to 50 rounds
        // of 100 ms for its request.
        post.draw(Canvas(Bitmap.createBitmap(post.width, post.height, Bitmap.Config.ARGB_8888)))
        repeat(50) { if (app.sent("GET", "resources/runners.png") == null) app.idle(100) }
        assertNotNull(app.sent("GET", "resources/runners.png"))
    }

    @Test
    fun refusedFeedShowsServerMessage() {
        app.backend.put("GET", "posts/user/8", """{"error": "Closed profile"}""", 403)
        app.start(token = "t")
        app.open("/posts/user/8/nochecks")
        assertTrue(app.sent("GET", "posts/user/8")!!.target.endsWith("?checks=0"))
        // The error text of the 403 answer is shown on the feed.
        assertTrue(app.texts().toString(), "Closed profile" in app.texts())
    }

    @Test
    fun companyAndPopularChecksFeeds() {
        app.backend.put("posts/company/3", """{"posts": [{"id": 1, "title": "News"}]}""")
        app.backend.put("posts/popular_checks", """{"posts": [{"id": 2, "title": "Cheque"}]}""")
        app.start(token = "t")
        app.open("/posts/company/3")
        // Each feed path loads its own stub, so the list shows only that feed's posts.
        assertEquals(listOf("News"), postTitles())
        app.open("/posts/popular_checks")
        assertEquals(listOf("Cheque"), postTitles())
    }

    @Test
    fun postFromWebLinkWithFilesAndLikes() {
        val files = app.backend.url
        app.backend.put("posts/5", """{"id": 5, "title": "Trip", "description": "Nice day", "likes_count": 3, "files": [
            {"src": "${files}a.jpg", "type": "image/jpeg", "group": 1}, {"src": "${files}b.jpg", "type": "image/jpeg", "group": 1},
            {"src": "${files}menu.pdf", "type": "application/pdf", "title": "Menu"}]}""")
        app.backend.put("PUT", "posts/5/like", """{"is_liked": true, "likes_count": 4}""")
        app.backend.put("posts/5/likes", """{"items": []}""")
        app.start(token = "t")
        app.open("https://www.social-app.example/community/post/5")
        // The web link is turned into the in-app post path.
        assertEquals("/post/5", url())
        val texts = app.texts()
        assertTrue(texts.toString(), "Nice day" in texts && texts.any { it.endsWith("Menu") } && "♡ 3" in texts)
        app.click("♡ 3")
        // Clicking the likes sends is_like true, and the answer's count of 4 replaces the shown 3
        // with a filled heart.
        assertTrue(body("PUT", "posts/5/like").getBoolean("is_like"))
        assertTrue(app.texts().toString(), "♥ 4" in app.texts())
        app.click("likes")
        assertEquals("/post/5/likes", url())
    }

    @Test
    fun createPostInCommunity() {
        app.backend.put("POST", "posts", """{"id": 10}""")
        app.start(token = "t")
        app.open("/post/add/4")
        // Fields are found by their hints, and the 4 from the path goes out as community_id.
        app.type("Hello", field("ui_posts_post_title_hint"))
        app.type("Some text", field("ui_posts_post_text_hint"))
        app.click("publish")
        val body = body("POST", "posts")
        assertEquals("Hello", body.getString("title"))
        assertEquals("Some text", body.getString("description"))
        assertEquals(4, body.getInt("community_id"))
    }

    @Test
    fun emptyPostIsNotSent() {
        app.start(token = "t")
        app.open("/post/add")
        app.click("publish")
        assertNull(app.sent("POST", "posts"))
        // An empty post sends nothing and sets the error on the title field.
        assertEquals("post_empty", app.fields()[field("ui_posts_post_title_hint")].error)
    }

    @Test
    fun editPost() {
        app.backend.put("posts/9", """{"id": 9, "title": "Old", "description": "First\n\nSecond", "calendar_date_from": "2026-05-01 10:00:00",
            "files": [{"src": "${app.backend.url}a.jpg", "type": "image/jpeg", "group": 1}, {"src": "${app.backend.url}m.pdf", "type": "application/pdf"}]}""")
        app.start(token = "t")
        app.open("/post/edit/9")
        // The title, the text blocks and the post's period.
        assertEquals(listOf("Old", "First", "Second", "01.05.2026 10:00", ""), app.fields().map { it.text.toString() })
        app.type("New", 0)
        app.click("publish")
        val body = body("PUT", "posts/9")
        assertEquals("New", body.getString("title"))
        // The blocks are joined back with the blank line, and the period goes back in its stored
        // form.
        assertEquals("First\n\nSecond", body.getString("description"))
        // The period and the files (the document too) are kept as they were.
        assertEquals("2026-05-01 10:00:00", body.getString("calendar_date_from"))
        val files = body.getJSONArray("files")
        assertEquals(2, files.length())
        // Both files come back in order, the pdf with its src unchanged.
        assertEquals(listOf("image/jpeg", "application/pdf"), (0..1).map { files.getJSONObject(it).getString("type") })
        assertEquals(app.backend.url + "m.pdf", files.getJSONObject(1).getString("src"))
    }

    @Test
    fun searchByCategory() {
        app.backend.put("posts/categories", """{"items": [{"id": 2, "title": "Food"}]}""")
        app.backend.put("posts/search", """{"posts": [{"id": 1, "title": "Soup"}]}""")
        app.start(token = "t")
        app.open("/posts/search")
        assertEquals(listOf("Soup"), postTitles())
        app.click("Food")
        // Clicking a category searches again with its id.
        assertTrue(app.sent("GET", "posts/search")!!.target.endsWith("category_id=2"))
    }

    @Test
    fun communitiesOpenCommunity() {
        app.backend.put("communities", """{"items": [{"community": {"id": 4, "title": "Runners", "subscribers_count": 12}}]}""")
        app.backend.put("communities/4", """{"title": "Runners", "is_subscribe": false}""")
        app.start(token = "t")
        app.open("/communities")
        app.click("Runners")
        assertEquals("/community/4", url())
        assertTrue(app.sent("GET", "communities/4") != null)
    }

    @Test
    fun communitiesSubscribe() {
        app.backend.put("communities", """{"items": [{"community": {"id": 4, "title": "Runners"}, "subscribe": false}]}""")
        app.backend.put("POST", "communities/settings", """{"items": [{"community": {"id": 4, "subscribers_count": 13}}]}""")
        app.start(token = "t")
        app.open("/communities")
        app.click("community_subscribe_button")
        val sent = body("POST", "communities/settings").getJSONArray("communities").getJSONObject(0)
        assertEquals(4, sent.getInt("community_id"))
        assertTrue(sent.getBoolean("is_subscribed"))
        // The answer's count of 13 is shown, and the button turns to unsubscribe.
        assertTrue(app.texts().toString(), "community_unsubscribe_button" in app.texts() && "user_profile_subscribers: 13" in app.texts())
    }

    @Test
    fun communitiesSearchSendsText() {
        app.backend.put("communities/search", """{"items": []}""")
        app.start(token = "t")
        app.open("/communities/search")
        (app.screen as IScreenFilter).setFilter("run")
        app.idle()
        assertTrue(app.sent("GET", "communities/search")!!.target.endsWith("query=run"))
    }

    @Test
    fun failedSubscribeIsRolledBack() {
        app.backend.put("communities/settings", """{"items": [{"community": {"id": 4, "title": "Runners"}, "subscribe": false}]}""")
        app.backend.put("POST", "communities/settings", """{"error": "fail"}""", 500)
        app.start(token = "t")
        app.open("/communities/settings")
        app.click("community_subscribe_button")
        val sent = body("POST", "communities/settings").getJSONArray("communities").getJSONObject(0)
        assertEquals(4, sent.getInt("community_id"))
        assertTrue(sent.getBoolean("is_subscribed"))
        // The request still asked to subscribe, but after the 500 the button shows subscribe
        // again.
        assertTrue(app.texts().toString(), "community_subscribe_button" in app.texts())
    }

    @Test
    fun addCommunityNeedsTitle() {
        app.backend.put("POST", "communities", """{"id": 4}""")
        app.backend.put("communities/4", """{"title": "Runners"}""")
        app.start(token = "t")
        app.open("/community/add")
        app.click("save")
        assertNull(app.sent("POST", "communities"))
        // An empty title sends nothing and sets the error. After a title is typed, the app opens
        // the new community by the id from the POST answer.
        assertEquals("community_name_empty", app.fields()[0].error)
        app.type("Runners", 0)
        app.click("save")
        assertEquals("Runners", body("POST", "communities").getString("title"))
        assertEquals("/community/4", url())
    }

    @Test
    fun editCommunity() {
        app.backend.put("communities/4", """{"title": "Runners", "description": "Club"}""")
        app.start(token = "t")
        app.open("/community/edit/4")
        // The edit screen fills title and description from the loaded community.
        assertEquals(listOf("Runners", "Club"), app.fields().map { it.text.toString() })
        app.type("Runners club", 0)
        app.click("save")
        assertEquals("Runners club", body("PUT", "communities/4").getString("title"))
    }
}

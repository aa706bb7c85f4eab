/*
 * Robolectric tests of the friends module's screens. Each test sets the backend's answers, signs
 * in, starts the app, opens a url, and checks the texts shown, the requests sent, or the pixels of
 * the row avatars. `users` builds the user JSON these answers embed. The mutual friends cache is
 * cleared before the tests that depend on its request.
 */
package com.session.friends

import android.graphics.Bitmap
import android.graphics.Canvas
import com.session.AppHarness
import com.session.core.utils.ViewHelper
import com.session.core_ui.ui.AvatarStackView
import com.session.core_ui_item_friend.UIItemFriend
import com.session.core.ui.shell.nav.IScreenFilter
import com.session.core_ui_item_friend.MutualFriendsCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The friends module's lists, each opened by its url with its users in the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class FriendsTest {
    @get:Rule
    val app = AppHarness()

    private fun start() {
        app.signIn()
        app.start("t")
    }

    /**
     * Ids start at 20. For example, users("Bob", "Dan") gives [{"id": 20, "name": "Bob"}, {"id":
     * 21, "name": "Dan"}].
     */
    private fun users(vararg names: String) = names.mapIndexed { i, n -> """{"id": ${20 + i}, "name": "$n"}""" }.joinToString(",", "[", "]")

    @Test
    fun eachUrlListsItsUsers() {
        // Each entry holds the in-app url, the backend path it loads, and the key the array sits
        // under, or null for a bare array.
        val lists = listOf(
            Triple("/friends", "profile/12/friends", "list"), Triple("/friends/7", "profile/7/friends", "list"),
            Triple("/subscribers", "profile/12/subscribers", null), Triple("/subscribes/7", "profile/7/subscribes", null),
            Triple("/clients", "clients", "list"), Triple("/friends/requests", "friends/requests", "list"),
            Triple("/friends/mutual/7", "friends/mutual/7", "list"), Triple("/friends/store/4", "users/friends/search/by-store/4", "users"),
            Triple("/buyers/order/9", "orders/9/buyers", "list"), Triple("/subscribers/community/3", "communities/3/subscribers", "list"),
        )
        // Entry i answers one user named User<i>. For example, entry 0 gives {"list": [{"id": 20,
        // "name": "User0"}]}.
        lists.forEachIndexed { i, (_, path, array) ->
            app.backend.put(path, users("User$i").let { if (array == null) it else """{"$array": $it}""" })
        }
        start()
        lists.forEachIndexed { i, (url, _, _) ->
            app.open(url)
            // On failure, the message shows the url and the texts seen.
            assertTrue("$url: ${app.texts()}", "User$i" in app.texts())
        }
        // the own friends come first there (the phone book needs the device's contacts)
        app.open("/friends_and_contacts")
        // User0 is the /friends list's user.
        assertTrue("User0" in app.texts())
    }

    @Test
    fun rowShowsMutualFriendsAskedForTheShownUsers() {
        app.backend.put("profile/12/friends", """{"list": ${users("Bob", "Dan")}}""")
        app.backend.put("friends/mutual-friends", """[{"id": 20, "total": 2, "friends": [{"id": 3, "name": "Eve"}]}]""")
        // Cleared so that entries cached by earlier tests cannot stand in for the request.
        MutualFriendsCache.invalidate()
        start()
        app.open("/friends")
        // Exactly one request, with the shown rows' ids joined by a comma: 20 and 21.
        assertEquals(listOf("20,21"), app.backend.requests.filter { it.target.contains("mutual-friends") }.map { it.url.queryParameter("users") })
        // The count appears as the text key with its value.
        assertTrue(app.texts().toString(), "mutual_friends: 2" in app.texts())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun rowAvatarsAreRoundAtTheirOwnSizes() {
        app.backend.put("profile/12/friends", """{"list": ${users("Bob")}}""")
        app.backend.put("friends/mutual-friends", """[{"id": 20, "total": 1, "friends": [{"id": 3, "name": "Eve"}]}]""")
        MutualFriendsCache.invalidate()
        start()
        app.open("/friends")
        // The first friend row on the screen.
        val row = ViewHelper.SearchChild(UIItemFriend::class.java, app.screen)!!
        val stacks = ViewHelper.SearchChildren(AvatarStackView::class.java, row)
        // the photo's bottom right corner lies outside the round mutual friend's avatar, drawn after the row's own
        val corner = stacks.map { stack -> Bitmap.createBitmap(stack.width, stack.height, Bitmap.Config.ARGB_8888).also { stack.draw(Canvas(it)) } }
            .last().let { it.getPixel(it.height * 9 / 10, it.height * 9 / 10) }
        // 0 is a fully transparent pixel, so that corner is cut round.
        assertEquals(0, corner)
    }

    @Test
    fun acceptingARequestAsksForTheListAgain() {
        app.backend.put("friends/requests", """{"list": ${users("Bob")}}""")
        start()
        app.open("/friends/requests")
        // List requests made before accepting.
        val asked = app.backend.requests.count { it.target.startsWith("/friends/requests?") }
        app.click("accept")
        assertNotNull(app.sent("POST", "friends/requests/20/accept"))
        // Accepting asks for the list exactly once more.
        assertEquals(asked + 1, app.backend.requests.count { it.target.startsWith("/friends/requests?") })
    }

    @Test
    fun clientsSearchAsksForTheTextAndBlankEmpties() {
        app.backend.put("clients/search", """{"list": ${users("Bob")}}""")
        start()
        app.open("/clients/search")
        val screen = app.screen as IScreenFilter
        // Padded with spaces; the request must carry the trimmed "Bo".
        screen.setFilter(" Bo ")
        app.idle()
        // The first page: offset 0, 15 items.
        assertEquals("/clients/search?query=Bo&offset=0&limit=15", app.backend.requests.last().target)
        assertTrue("Bob" in app.texts())
        screen.setFilter("")
        app.idle()
        assertFalse("Bob" in app.texts())
    }

    @Test
    fun friendsSearchPostsTheText() {
        // The search is a POST answered under "results".
        app.backend.put("POST", "users/friends/search", """{"results": ${users("Bob")}}""")
        start()
        app.open("/friends/search")
        (app.screen as IScreenFilter).setFilter("Bo")
        app.idle()
        // `orEmpty` makes a missing request fail the assert with an empty message instead of
        // throwing.
        val body = app.sent("POST", "users/friends/search")?.body?.utf8().orEmpty()
        // The body is compact JSON, with no spaces around the colon.
        assertTrue(body, body.contains(""""query":"Bo""""))
        assertTrue("Bob" in app.texts())
    }
}

/*
 * Tests moderation of receipt posts in store 5. post builds a post whose order belongs to store 5,
 * with status 0 and can_moderate set. The stubs answer the list, the order and the statuses, and
 * the checks read the bodies the app PUTs to the order endpoints. app.sent gives the latest
 * matching request: in the sum test the same call first returns the recalculation, then the
 * approval.
 */
package com.session.moderate_receipt

import com.session.AppHarness
import com.session.core.utils.ViewHelper
import com.session.moderate_receipt.posts.ReceiptStatusSelector
import com.session.posts.ui.UIItemPost
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.getUIButton
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModerateReceiptTest {
    @get:Rule
    val app = AppHarness()

    private fun post(id: Int, orderId: Int) =
        """{"id": $id, "title": "Receipt $id", "order": {"id": $orderId, "store_id": 5}, "kickbacks": {"status_id": 0, "can_moderate": true}}"""

    @Test
    fun receiptsOfStoreApprovedAll() {
        app.backend.put("posts/moderate/5", """{"posts": [${post(21, 31)}, ${post(22, 32)}]}""")
        app.backend.put("kicks/cashback/statuses", """{"items": [{"id": 0, "name": "New"}, {"id": 1, "name": "Approved"}]}""")
        app.start(token = "t")
        app.open("/posts/moderate/5")
        // The list is first asked for with status 0 as its filter.
        assertEquals("/posts/moderate/5?status=0", app.sent("GET", "posts/moderate/5")!!.target)
        // the statuses are the selector's tabs
        assertEquals(2, ViewHelper.SearchChild(ReceiptStatusSelector::class.java, app.screen)!!.length)
        app.click("moderate_receipt_approve_all")
        val body = JSONObject(app.sent("PUT", "kicks/5/orders")!!.body!!.utf8())
        // Approve all sends the order ids of both posts, 31 and 32, not the post ids, with status
        // 1.
        assertEquals("[31,32]", body.getJSONArray("order_ids").toString())
        assertEquals(1, body.getInt("confirmation_status"))
    }

    @Test
    fun receiptOpensFromTheStoresList() {
        app.backend.put("posts/moderate/5", """{"posts": [${post(28, 31)}]}""")
        app.backend.put("kicks/cashback/statuses", """{"items": [{"id": 0, "name": "New"}]}""")
        app.backend.put("market/5", """{"id": 5, "currency": "EUR"}""")
        app.backend.put("kicks/5/orders/31", """{"id": 31, "sum": 40, "currency": "EUR", "type": {"name": "Cheque"}}""")
        app.start(token = "t")
        app.open("/posts/moderate/5")
        // the post's row is drawn, it has no text view to find
        val row = ViewHelper.SearchChild(UIItemPost::class.java, app.screen)!!
        // The row must be laid out with a size, since the test clicks it directly.
        assertTrue(row.width > 0 && row.height > 0)
        row.performClick()
        app.idle()
        // The list opens the moderation page by post id 28, and that page shows the type name from
        // the order stub.
        assertEquals("/post/moderate/28", (app.screen as IScreenGetUrl).inAppUrl)
        assertTrue(app.texts().toString(), "Cheque" in app.texts())
    }

    // The module keeps the statuses it set for the app's life: each test moderates its own post.
    private fun openReceipt(id: Int) {
        app.backend.put("posts/$id", post(id, 31))
        app.backend.put("market/5", """{"id": 5, "currency": "EUR"}""")
        app.backend.put("kicks/5/orders/31", """{"id": 31, "sum": 40, "currency": "EUR", "type": {"name": "Cheque"}}""")
        app.start(token = "t")
        app.open("/post/moderate/$id")
        assertTrue(app.texts().toString(), "Cheque" in app.texts())
    }

    @Test
    fun receiptApproved() {
        openReceipt(23)
        app.click("moderate_receipt_approve")
        val body = JSONObject(app.sent("PUT", "kicks/5/orders/31")!!.body!!.utf8())
        assertEquals(1, body.getInt("confirmation_status"))
        // Approval sends status 1 with the order's own sum of 40.
        assertEquals(40.0, body.getDouble("sum"), 0.0)
        assertTrue(app.texts().toString(), "congratulation" in app.texts())
    }

    @Test
    fun editedSumIsRecalculated() {
        app.backend.put("PUT", "kicks/5/orders/31", """{"sum": 60, "cashback_user_receives_percent": 5, "cashback_user_receives_in_order_currency_amount": 3}""")
        openReceipt(25)
        val sum = app.fields().first { it.text.toString() == "40" }
        sum.setText("60")
        // The wait of 1100 ms covers the delay before the edited sum goes out. This PUT carries 60
        // and no status, so it only recalculates.
        app.idle(1100)
        val body = JSONObject(app.sent("PUT", "kicks/5/orders/31")!!.body!!.utf8())
        assertEquals(60.0, body.getDouble("sum"), 0.0)
        assertTrue(body.isNull("confirmation_status"))
        // the approval takes the recalculated order
        app.click("moderate_receipt_approve")
        val approved = JSONObject(app.sent("PUT", "kicks/5/orders/31")!!.body!!.utf8())
        assertEquals(1, approved.getInt("confirmation_status"))
        // The approval then carries the recalculated 60, not the loaded 40.
        assertEquals(60.0, approved.getDouble("sum"), 0.0)
    }

    @Test
    fun refusedApprovalShowsTheError() {
        app.backend.put("PUT", "kicks/5/orders/31", """{"message": "Order is closed"}""", 400)
        openReceipt(26)
        app.click("moderate_receipt_approve")
        // The message of the 400 answer is shown, and the success text is not.
        assertTrue(app.texts().toString(), "Order is closed" in app.texts() && "congratulation" !in app.texts())
    }

    @Test
    fun receiptDeclinedWithOwnWords() {
        app.backend.put("kicks/5/cashback/replies", """{"items": [{"id": 4, "name": "Blurry photo"}]}""")
        openReceipt(27)
        app.click("moderate_receipt_decline")
        // Declining disables the send button until a reason is picked or words are typed.
        assertFalse((app.screen as BaseScreen).getUIButton().isEnabled)
        app.type("Wrong shop", app.fields().indexOfFirst { it.hint == "complain_about_something_else" })
        app.click("send")
        val body = JSONObject(app.sent("PUT", "kicks/5/orders/31")!!.body!!.utf8())
        assertEquals(3, body.getInt("confirmation_status"))
        assertEquals("Wrong shop", body.getString("comment"))
        // Own words go as comment with status 3 and no comment_id.
        assertTrue(body.isNull("comment_id"))
    }

    @Test
    fun receiptDeclinedWithReason() {
        app.backend.put("kicks/5/cashback/replies", """{"items": [{"id": 4, "name": "Blurry photo"}]}""")
        openReceipt(24)
        app.click("moderate_receipt_decline")
        app.click("Blurry photo")
        app.click("send")
        val body = JSONObject(app.sent("PUT", "kicks/5/orders/31")!!.body!!.utf8())
        assertEquals(3, body.getInt("confirmation_status"))
        // A picked reason goes as its id, 4, and the cancel title is shown.
        assertEquals(4, body.getInt("comment_id"))
        assertTrue(app.texts().toString(), "business_loyal_wizard_complete_cenceled_title" in app.texts())
    }
}

/*
 * These Robolectric tests cover store screens, checkout and the market features used by other
 * modules. store(id) registers the four answers a store screen loads, with a basket line of Bread
 * × 2 summing to 4. Server baskets persist, so each test uses its own store id. orderBasket starts
 * the app, opens the store, shows its basket and presses order. Each test then steers the checkout
 * steps (agreement, delivery, bonus, summary) through the answers it registered. Requests are
 * checked with body, which returns an empty string when nothing was sent, and shows searches the
 * visible view tree. The last three tests cover goods picked for a gift, the friends row of a gift
 * and the business-type picker.
 */
package com.session.market

import android.view.View
import android.view.ViewGroup
import com.session.AppHarness
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.utils.ViewHelper
import com.session.core.utils.imageselector.UISingleMediaSelector
import com.session.core.utils.Tags
import com.session.market.ui.store.main.UIScreenStoreV3
import com.session.market.ui.store.main.showcase.UIItemCategoryMarket
import com.garraria.AppResources.getStr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MarketTest {
    @get:Rule
    val app = AppHarness()

    /** A store with one line in its server basket; each test has its own store (baskets live on). */
    private fun store(id: Int, basket: String = """{"goods": {"id": 9, "name": "Bread", "cost": 2}, "quantity": 2}""") {
        app.backend.put("market/$id", """{"id": $id, "name": "Corner shop", "currency": "EUR"}""")
        app.backend.put("market/$id/basket", """{"items": [$basket], "sum": 4}""")
        app.backend.put("market/$id/showcase", """{"items": []}""")
        // These values are given so no payout is offered.
        app.backend.put("market/$id/payout-options", """{"canPayout": 0, "rate_to_kicks": 0}""")
    }

    /** Opens the store's basket and orders it. */
    private fun orderBasket(id: Int) {
        app.start(token = "t")
        app.open("/shop/$id")
        (app.screen as UIScreenStoreV3).showBasket(false)
        app.idle()
        // The basket line reads as name, multiplication sign, quantity.
        assertTrue(app.texts().toString(), "Bread × 2" in app.texts())
        app.click(getStr("market_order_button"))
    }

    /**
     * A missing request gives "" instead of throwing, so substring checks fail as plain
     * assertions.
     */
    private fun body(method: String, path: String) = app.sent(method, path)?.body?.utf8().orEmpty()

    /**
     * This is true if v is shown and matches, or if any descendant does (&& binds tighter than
     * ||). isShown also requires every ancestor to be visible.
     */
    private fun shows(v: View, test: (View) -> Boolean): Boolean = v.isShown && test(v) ||
        v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it), test) }

    @Test
    fun storeShowcaseFoldersAndGoods() {
        store(1)
        // The root showcase holds folder 2 and goods 3. The "?parent=2" answer is that folder's
        // content, a header followed by Tea.
        app.backend.put("market/1/showcase", """{"items": [
            {"id": 2, "type": "folder", "name": "Drinks"},
            {"id": 3, "type": "goods", "name": "Bread", "cost": 2}]}""")
        app.backend.put("market/1/showcase?parent=2", """{"items": [{"id": 5, "type": "header", "name": "Hot"},
            {"id": 4, "type": "goods", "name": "Tea", "cost": 3}]}""")
        app.start(token = "t")
        app.open("/shop/1")
        // Folder names are shown upper-cased, and goods texts begin with the name followed by a
        // line break.
        assertTrue(app.texts().toString(), "DRINKS" in app.texts())
        assertTrue(app.texts().any { it.startsWith("Bread\n") })
        app.click("DRINKS")
        assertTrue(app.texts().any { it.startsWith("Tea\n") })
        // the category heads its goods
        assertTrue(shows(app.screen!!) { it is UIItemCategoryMarket })
        // Going back returns to the root showcase with its folder.
        app.back()
        assertTrue("DRINKS" in app.texts())
    }

    @Test
    fun goodsDetailGoesToBasket() {
        // The basket starts empty, so the post checked below comes from the buy button alone.
        store(2, basket = "")
        app.backend.put("market/goods/9", """{"items": [{"id": 9, "name": "Bread", "cost": 2,
            "is_purchasable": true, "store": {"id": 2, "name": "Corner shop"}}]}""")
        app.start(token = "t")
        app.open("/goods/9")
        assertTrue(app.texts().toString(), "Bread" in app.texts())
        app.click(getStr("market_buy_button"))
        assertTrue(app.screen is UIScreenStoreV3)
        // Buying posts the goods id to the store's basket and lands on the store screen.
        assertTrue(body("POST", "market/2/basket"), "\"goods\":9" in body("POST", "market/2/basket"))
    }

    @Test
    fun pickUpOrderWithCommentEndsInBuyOk() {
        store(3)
        app.backend.put("market/delivery-addresses", """{"items": []}""")
        // An order answer with payment_status 1 leads to the congratulation text.
        app.backend.put("POST", "market/3/order", """{"id": 70, "payment_status": 1}""")
        orderBasket(3)
        // nothing to pay with bonus: the bonus step goes on to the summary by itself
        assertTrue(app.texts().toString(), getStr("market_summary_title") in app.texts())
        // The comment field is the last input on the summary.
        app.type("By the door", app.fields().size - 1)
        app.click(getStr("market_buy_button"))
        assertTrue(body("POST", "market/3/order"), "\"comment\":\"By the door\"" in body("POST", "market/3/order"))
        assertTrue(getStr("buy_congr_text") in app.texts())
    }

    @Test
    fun deliveryMethodsShowCourierOptions() {
        store(4)
        // The one saved address has city 2, which must reach the delivery-cost request.
        app.backend.put("market/delivery-addresses", """{"items": [{"id": 8, "country": {"id": 1}, "city": {"id": 2}}]}""")
        // Only the Courier option, which is not a pickup, is listed; it shows its cost and time
        // after the name. The pickup option is expected to be absent.
        app.backend.put("POST", "market/4/delivery-cost", """{"items": [
            {"id": 11, "delivery_type": {"name": "Courier", "pickup": false}, "cost": 5, "delivery_time_from": 1, "delivery_time_to": 3},
            {"id": 12, "delivery_type": {"name": "At the shop", "pickup": true}}]}""")
        app.backend.put("POST", "market/4/order", """{"sum_by_wallets": 0}""")
        orderBasket(4)
        assertTrue(body("POST", "market/4/delivery-cost"), "\"city\":2" in body("POST", "market/4/delivery-cost"))
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith("Courier, ") })
        assertFalse(app.texts().any { it.startsWith("At the shop") })
        // Selecting without choosing takes the first listed option, id 11.
        app.click(getStr("select"))
        assertTrue(body("POST", "market/4/order"), "\"delivery_method\":11" in body("POST", "market/4/order"))
    }

    @Test
    fun anotherDeliveryOptionCanBeChosen() {
        store(8)
        app.backend.put("market/delivery-addresses", """{"items": [{"id": 8, "country": {"id": 1}, "city": {"id": 2}}]}""")
        app.backend.put("POST", "market/8/delivery-cost", """{"items": [
            {"id": 11, "delivery_type": {"name": "Courier", "pickup": false}},
            {"id": 13, "delivery_type": {"name": "Post", "pickup": false}}]}""")
        app.backend.put("POST", "market/8/order", """{"sum_by_wallets": 0}""")
        orderBasket(8)
        // Tapping Post before selecting switches the method to 13.
        app.click("Post")
        app.click(getStr("select"))
        assertTrue(body("POST", "market/8/order"), "\"delivery_method\":13" in body("POST", "market/8/order"))
    }

    @Test
    fun bonusStepOrdersForAnotherBuyer() {
        // This turns on choosing another buyer account before the app starts.
        Tags.TAG_MARKET_CAN_SET_BUYER_ACCOUNT.save(true)
        store(5)
        // This replaces the basket answer from store(5) with one that adds a wallet.
        app.backend.put("market/5/basket", """{"items": [{"goods": {"id": 9, "name": "Bread", "cost": 2}, "quantity": 2}],
            "wallets": [{"amount": 10, "locked_funds": 2, "rate_to_store_currency": 1}]}""")
        app.backend.put("market/delivery-addresses", """{"items": []}""")
        // An answer of sum_by_wallets 4 covers the whole basket sum of 4, so the bonus step is
        // shown instead of being skipped.
        app.backend.put("POST", "market/5/order", """{"sum_by_wallets": 4}""")
        orderBasket(5)
        assertTrue(app.texts().toString(), getStr("market_additional_title") in app.texts())
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith(getStr("market_bonus_payment_by_wallet")) })
        assertTrue(app.texts().any { it.endsWith(getStr("market_buyer_account_me")) })
        // the wallet is ticked at first, so the amounts are asked for paying by wallet
        assertTrue("\"by_wallets\":true" in body("POST", "market/5/order"))
        // confirm 0 marks this as the amounts query, not the order.
        assertTrue("\"confirm\":0" in body("POST", "market/5/order"))
        // another buyer, found by the code typed
        app.backend.put("users/search", """{"id": 7, "fio": "Ann Lee", "member_id": "M-7"}""")
        // The buyer row ends with the "me" label; tapping it opens the search for another buyer.
        app.click(app.texts().first { it.endsWith(getStr("market_buyer_account_me")) })
        app.type("M-7")
        app.click(getStr("reg_business_search_user").uppercase())
        assertTrue(app.texts().toString(), app.texts().any { it.endsWith("Ann Lee M-7") })
        // paying by bonus for another buyer asks first
        app.click(getStr("select"))
        assertTrue(app.texts().toString(), app.texts().any { it.contains("Ann Lee M-7") } && getStr("warning") in app.texts())
        // the order is made for that buyer
        app.backend.put("POST", "market/5/order", """{"id": 71, "payment_status": 1}""")
        // Confirming the warning lets the order go out, now with confirm 1 and the found user's id
        // 7.
        app.click(getStr("ok").uppercase())
        app.click(getStr("market_buy_button"))
        assertTrue(body("POST", "market/5/order"), "\"confirm\":1" in body("POST", "market/5/order") && "\"user_id\":7" in body("POST", "market/5/order"))
    }

    @Test
    fun unsignedAgreementIsSignedFirst() {
        store(7)
        // A later put for the same path replaces the earlier answer. This adds companyId 3, which
        // makes checkout load that company's agreements.
        app.backend.put("market/7", """{"id": 7, "name": "Corner shop", "currency": "EUR", "companyId": 3}""")
        app.backend.put("company/3/agreements", """{"items": [{"id": 4, "name": "Offer", "text": "Bonus terms", "signed": false}]}""")
        app.backend.put("market/delivery-addresses", """{"items": []}""")
        orderBasket(7)
        assertTrue(app.texts().toString(), "Bonus terms" in app.texts())
        // After signing, the agreements reload as signed and checkout goes on.
        app.backend.put("company/3/agreements", """{"items": [{"id": 4, "signed": true}]}""")
        app.click(getStr("sign"))
        assertTrue(app.sent("POST", "agreements/4/sign") != null)
        // signed: the bonus step goes on (to the summary, as there is no bonus to pay with)
        assertTrue(app.texts().toString(), getStr("market_summary_title") in app.texts())
    }

    @Test
    fun orderRefusedByServerShowsItsError() {
        store(6)
        app.backend.put("market/delivery-addresses", """{"items": []}""")
        // The "error" field of a 400 answer is shown, and the summary title stays the first text,
        // so the summary is not left.
        app.backend.put("POST", "market/6/order", """{"error": "Out of stock"}""", 400)
        orderBasket(6)
        assertTrue(app.texts().toString(), "Out of stock" in app.texts())
        assertEquals(getStr("market_summary_title"), app.texts().first())
    }

    // the market helper of other modules: goods picked for a gift, a gift's friends row, a store's business type

    @Test
    fun newGiftIsMadeWithGoodsPickedFromTheShowcase() {
        val picture = app.galleryPicture()
        // Picking the gallery photo uploads it; the answer's key stands for the picture.
        app.backend.put("POST", "sim/files/upload-file-part", """{"responce": {"key": "k1"}}""")
        app.backend.put("market/4/showcase", """{"items": [{"id": 3, "type": "folder", "name": "Drinks"}]}""")
        // Inside folder 3 is the Latte goods that the gift will hold.
        app.backend.put("market/4/showcase?parent=3", """{"items": [{"id": 7, "type": "goods", "name": "Latte", "price": 3}]}""")
        app.backend.put("POST", "market/personal-store/4/gifts", """{"id": 9}""")
        app.start(token = "t")
        app.open("/market/4/gift")
        app.click("+ gift_business_edit_goods_add")
        app.click("Drinks")
        app.click(app.texts().first { it.startsWith("Latte") })
        assertTrue(app.texts().toString(), "Latte" in app.texts())
        app.type("Free latte", app.fields().indexOfFirst { it.hint == "gift_business_edit_name" })
        ((ViewHelper.SearchChild(UISingleMediaSelector::class.java, app.screen)!!.getChildAt(1) as ViewGroup).getChildAt(0)).performClick()
        // The click above, on the first child of the selector's second child, opens the source
        // choice that the idle lets appear.
        app.idle()
        app.click(getStr("from_gallery"))
        app.pickFromGallery(picture)
        app.click("save")
        val goods = JSONObject(body("POST", "market/personal-store/4/gifts")).getJSONArray("goods")
        // One picked goods is sent as id plus quantity 1, in exactly this JSON form.
        assertEquals("""[{"id":7,"quantity":1}]""", goods.toString())
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun giftShowsTheFriendsWhoBoughtInItsStore() {
        app.backend.put("gifts/5", """{"gift": {"name": "Free coffee", "store": {"id": 3, "name": "Cafe"}}}""")
        // The label uses "count" (2), not the number of listed users (1).
        app.backend.put("users/friends/search/by-store/3", """{"users": [{"id": 8, "name": "Bob"}], "count": 2}""")
        app.start(token = "t")
        app.open("/kick/5/get")
        app.click("2 friends")
        assertEquals("/friends/store/3", (app.screen as BaseScreen).inAppUrl)
    }

    @Test
    fun storesBusinessTypeIsPickedFromTheCategories() {
        app.backend.put("directory/currency", """{"items": []}""")
        app.backend.put("directory/marketplace-categories", """{"items": [{"id": 6, "name": "Cafe"}]}""")
        app.start(token = "t")
        app.open("/marketpersonal/create")
        (app.fields().first { it.hint?.toString() == getStr("business_type") }.parent as View).performClick()
        // This gives the category picker 200 ms to open before its entry is tapped.
        app.idle(200)
        app.click("Cafe")
        // The chosen category's name fills the business type field.
        assertEquals("Cafe", app.fields().first { it.hint?.toString() == getStr("business_type") }.text.toString())
        app.type("Corner shop")
        app.click(getStr("save"))
        // The saved store carries the category's id, 6, not its name.
        assertTrue(body("POST", "market/personal-store"), "\"category_id\":6" in body("POST", "market/personal-store"))
    }
}

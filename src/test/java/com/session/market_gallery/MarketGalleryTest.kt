/*
 * These Robolectric tests cover the photo gallery of personal store 5: ordering, editing, drag
 * reorder, adding and deleting. photos() returns Back (order_num 1) before Front (order_num 0), so
 * seeing Front first shows the list is sorted by order_num. Writes are checked through the PUT,
 * POST and DELETE bodies recorded by app.backend.
 */
package com.session.market_gallery

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.session.AppHarness
import com.garraria.AppResources.getStr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarketGalleryTest {
    @get:Rule
    val app = AppHarness()

    private fun photos() = app.backend.put("market/personal-store/5/photos", """{"items": [
        {"id": 2, "name": "Back", "photo": "http://img.test/b.png", "order_num": 1},
        {"id": 1, "name": "Front", "photo": "http://img.test/a.png", "order_num": 0}]}""")

    private fun body(method: String, path: String) = app.sent(method, path)?.body?.utf8().orEmpty()

    @Test
    fun photosInTheirOrderAndEditOne() {
        photos()
        app.start(token = "t")
        app.open("/shop/gallery/5")
        val texts = app.texts()
        val add = getStr("screen_pm_add_title").uppercase()
        // Front must come before Back, and Back before the add button. A missing text gives -1
        // from indexOf and fails the range check.
        assertTrue(texts.toString(), texts.indexOf("Front") in 0 until texts.indexOf("Back") && texts.indexOf("Back") < texts.indexOf(add))
        app.click("Back")
        assertEquals("Back", app.fields()[0].text.toString())
        app.type("Rear")
        app.click(getStr("save"))
        // The whole body is compared as a string, so key order and the null photo both matter;
        // orderNum keeps its value of 1.
        assertEquals("""{"name":"Rear","orderNum":1,"photo":null}""", body("PUT", "market/personal-store/5/photos/2"))
    }

    @Test
    fun dragSendsTheNewPlace() {
        photos()
        app.start(token = "t")
        app.open("/shop/gallery/5")
        // the end of a drag of the first photo onto the second
        val list = find(app.screen!!)!!
        // ItemTouchHelper attaches as an item decoration, so it is found among the list's
        // decorations. Its callback sits in the private mCallback field, read by reflection.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().first()
        val drag = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val first = list.findViewHolderForAdapterPosition(0)!!
        // Moving position 0 onto 1, then clearView, ends the drag. Front (id 1) is then expected
        // to be saved with its new place, orderNum 1.
        drag.onMove(list, first, list.findViewHolderForAdapterPosition(1)!!)
        drag.clearView(list, first)
        app.idle()
        assertEquals("""{"orderNum":1}""", body("PUT", "market/personal-store/5/photos/1"))
    }

    /**
     * This is a depth-first search that returns the first RecyclerView found, or null.
     */
    private fun find(view: View): RecyclerView? = view as? RecyclerView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    @Test
    fun addPhotoComesLast() {
        photos()
        app.start(token = "t")
        app.open("/shop/gallery/5")
        app.click(getStr("screen_pm_add_title").uppercase())
        assertEquals(getStr("business_loyal_wizard_add_photo"), app.texts().first())
        app.type("Side")
        app.click(getStr("save"))
        // A new photo is placed after the existing order numbers 0 and 1, so it gets 2.
        assertTrue(body("POST", "market/personal-store/5/photos"), "\"orderNum\":2" in body("POST", "market/personal-store/5/photos"))
    }

    @Test
    fun deletePhotoAfterConfirm() {
        photos()
        app.start(token = "t")
        app.open("/shop/gallery/5/photo/edit/1")
        assertEquals("Front", app.fields()[0].text.toString())
        app.click(getStr("dialog_bt_delete"))
        // The first delete tap only opens the confirmation; nothing is sent until its upper-cased
        // button is pressed.
        assertEquals(null, app.sent("DELETE", "market/personal-store/5/photos/1"))
        app.click(getStr("dialog_bt_delete").uppercase())
        assertTrue(app.sent("DELETE", "market/personal-store/5/photos/1") != null)
    }
}

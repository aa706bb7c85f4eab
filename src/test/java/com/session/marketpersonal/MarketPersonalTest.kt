/*
 * Drives the personal store screens end to end under Robolectric. Each test stubs server answers
 * with app.backend.put, starts the app with a token, opens an in-app path and works the views by
 * their shown text or field index. Results are read back through app.sent, which gives the request
 * made for a method and path, or null if there was none. The tests therefore check JSON bodies and
 * targets rather than screen internals. The category tests share one stubbed tree of store 5, and
 * their payload checks show which loaded values must survive a save unchanged.
 */
package com.session.marketpersonal

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.session.AppHarness
import com.session.core.Core
import com.session.core.api.RequestProfile
import com.session.core.dialog.AbstractDialogView
import com.session.market.ui.store.main.UIScreenStoreV3
import com.garraria.AppResources.getStr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarketPersonalTest {
    @get:Rule
    val app = AppHarness()

    /**
     * Gives an empty string when no such request was made, so the containment checks below fail
     * with the body as their message instead of throwing.
     */
    private fun body(method: String, path: String) = app.sent(method, path)?.body?.utf8().orEmpty()

    /**
     * Stubs the category tree of store 5: folder 1, and header 2 under folder 1 with sort 7 and a
     * colour. The folder, category and goods tests expect these ids and values to come back in
     * what the app sends.
     */
    private fun tree() = app.backend.put("market/5/categories/tree", """{"items": [
        {"id": 1, "name": "Menu", "type": "folder"},
        {"id": 2, "name": "Soups", "type": "header", "parent": 1, "sort": 7, "bg_color": "FF0000"}]}""")

    @Test
    fun storesOpenTheChosenStore() {
        app.backend.put("market/personal-store/counts", """{"items": [{"id": 5, "name": "Corner shop"}]}""")
        app.backend.put("market/5", """{"id": 5, "name": "Corner shop"}""")
        // a store admin's profile, as a login leaves it
        app.backend.put("users", """{"id": 12, "name": "Anna", "surname": "Lee", "guarantor_code": "g", "business_company_role": 1}""")
        app.backend.put("directory/currency", """{"items": []}""")
        // The token is saved and the profile request sent before start, so the stores screen opens
        // with the admin profile stubbed above, which the add button relies on.
        Core.Token.save("t")
        RequestProfile.SendInline()
        app.start(token = "t")
        app.open("/marketpersonal/stores")
        assertEquals(getStr("stores"), app.texts().first())
        // an admin may add a store
        app.click(getStr("add_store").uppercase())
        assertEquals(getStr("reg_business_create_personal_market"), app.texts().first())
        // leaving unsaved asks first
        app.back()
        // Answering no to the leave prompt lands back on the stores list, where the store's row is
        // then clicked.
        app.click(getStr("no").uppercase())
        app.click("Corner shop")
        assertTrue(app.screen is UIScreenStoreV3)
        assertTrue(app.sent("GET", "market/5") != null)
    }

    @Test
    fun createStoreNeedsANameThenItsLoyalty() {
        app.backend.put("directory/currency", """{"items": []}""")
        app.backend.put("POST", "market/personal-store", """{"id": 12, "name": "Corner shop"}""")
        app.start(token = "t")
        app.open("/marketpersonal/create")
        // Saving with the name empty must stop at the field error, with no POST made.
        app.click(getStr("save"))
        assertEquals(getStr("error_field_is_empty"), app.fields()[0].error?.toString())
        assertNull(app.sent("POST", "market/personal-store"))
        app.type("Corner shop")
        app.click(getStr("save"))
        assertTrue(body("POST", "market/personal-store"), "\"name\":\"Corner shop\"" in body("POST", "market/personal-store"))
        // the new store goes on to its loyalty settings
        assertEquals(getStr("reg_loyalty_settings_title"), app.texts().first())
        // The second argument of type is the field index: 5 goes to field 0 and 10 to field 1,
        // sent below as kick_loyalty_settings and kick_max_loyalty_settings.
        app.type("5", 0)
        app.type("10", 1)
        app.click(getStr("save"))
        // The path takes id 12 from the stubbed POST answer, so the loyalty step works on the
        // store the server just created.
        val sent = body("PUT", "market/personal-store/12/loyalty-settings")
        assertTrue(sent, "\"kick_loyalty_settings\":5" in sent && "\"kick_max_loyalty_settings\":10" in sent)
    }

    @Test
    fun editStoreClosesItAndSetsAccrual() {
        app.backend.put("market/personal-store/7", """{"id": 7, "name": "Corner shop", "is_closed": false}""")
        app.backend.put("directory/currency", """{"items": []}""")
        app.start(token = "t")
        app.open("/marketpersonal/edit/7")
        assertEquals("Corner shop", app.fields()[0].text.toString())
        // closing the store asks first
        app.click(getStr("store_open"))
        app.click(getStr("ok").uppercase())
        assertTrue(getStr("store_closed") in app.texts())
        // the accrual: after a number of days
        val accrual = app.fields().first { it.hint?.toString() == getStr("loyalty_accrual") }
        (accrual.parent as View).performClick()
        app.idle(200)
        app.click(getStr("specify"))
        // the dialog's field comes first
        app.type("5", 0)
        app.click(getStr("ok").uppercase())
        app.click(getStr("save"))
        val sent = body("PUT", "market/personal-store/7")
        assertTrue(sent, "\"closed\":true" in sent && "\"loyalty_accrual\":5" in sent)
    }

    @Test
    fun accrualDaysMustBeTyped() {
        app.backend.put("directory/currency", """{"items": []}""")
        app.start(token = "t")
        app.open("/marketpersonal/create")
        (app.fields().first { it.hint?.toString() == getStr("loyalty_accrual") }.parent as View).performClick()
        app.idle(200)
        app.click(getStr("specify"))
        // The OK button sits in a dialog window, not in the screen, so it is found through
        // dialogText.
        val ok = dialogText(getStr("ok").uppercase())
        assertFalse(ok.isEnabled)
        app.type("5", 0)
        assertTrue(ok.isEnabled)
    }

    /**
     * Searches each open dialog window depth first for a TextView with exactly this text;
     * firstNotNullOf throws if no window holds one, so a missing button fails the test here.
     */
    private fun dialogText(text: String): TextView {
        fun find(v: View): TextView? = (v as? TextView)?.takeIf { it.text.toString() == text }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return AbstractDialogView.Dialog.AllWindows.firstNotNullOf { find(it) }
    }

    @Test
    fun newFolderGoesUnderItsParent() {
        tree()
        app.start(token = "t")
        app.open("/marketpersonal/5/folder")
        assertTrue("Menu" in app.texts())
        // The name goes into the first empty field, since the parent field is already filled.
        app.type("Drinks", app.fields().indexOfFirst { it.text.isEmpty() })
        app.click(getStr("save"))
        val sent = body("POST", "market/5/categories")
        assertTrue(sent, "\"name\":\"Drinks\"" in sent && "\"type\":\"folder\"" in sent && "\"parent\":1" in sent)
    }

    @Test
    fun newFolderTakesTheParentPicked() {
        tree()
        // This list answers the parent picker; Bar, id 3, is only here and not in the tree.
        app.backend.put("market/5/categories", """{"items": [{"id": 1, "name": "Menu", "type": "folder"}, {"id": 3, "name": "Bar", "type": "folder"}]}""")
        app.start(token = "t")
        app.open("/marketpersonal/5/folder")
        // Clicking the current parent, Menu, opens the picker, and Bar replaces it, so parent 3 is
        // sent.
        app.click("Menu")
        app.click("Bar")
        app.type("Drinks", app.fields().indexOfFirst { it.text.isEmpty() })
        app.click(getStr("save"))
        val sent = body("POST", "market/5/categories")
        assertTrue(sent, "\"name\":\"Drinks\"" in sent && "\"parent\":3" in sent)
    }

    @Test
    fun folderIsDeletedAfterConfirm() {
        tree()
        app.start(token = "t")
        app.open("/marketpersonal/5/folder/1")
        assertTrue(app.texts().toString(), "Menu" in app.fields().map { it.text.toString() })
        // The first delete only asks; nothing is sent until the upper-case confirm button is
        // clicked.
        app.click(getStr("dialog_bt_delete"))
        assertNull(app.sent("DELETE", "market/categories/1"))
        app.click(getStr("dialog_bt_delete").uppercase())
        assertTrue(app.sent("DELETE", "market/categories/1") != null)
    }

    @Test
    fun categoryKeepsItsColour() {
        tree()
        app.start(token = "t")
        app.open("/marketpersonal/5/category/2")
        // The colour is shown with a leading # but sent without one. Sort 7 and parent 1 must come
        // back unchanged although nothing was edited.
        assertTrue(app.texts().toString(), "#FF0000" in app.texts() && "Soups" in app.texts())
        app.click(getStr("save"))
        val sent = body("PUT", "market/5/categories/2")
        assertTrue(sent, "\"bg_color\":\"FF0000\"" in sent && "\"sort\":7" in sent && "\"parent\":1" in sent)
    }

    @Test
    fun colourFieldTakesHexOnly() {
        tree()
        app.start(token = "t")
        app.open("/marketpersonal/5/category")
        val colour = app.fields().first { it.text.startsWith("#") }
        // Characters that are not hex digits are dropped as the text is set: in "#12zz34" both z
        // go and "#1234" is left.
        colour.setText("#12zz34")
        assertEquals("#1234", colour.text.toString())
    }

    @Test
    fun newGoodsFromItsDescription() {
        tree()
        app.backend.put("market/goods/visibilities", """{"items": []}""")
        app.start(token = "t")
        app.open("/marketpersonal/5/goods")
        // Field 0 takes the name and field 2 the price, which is sent as the number 3.5. The
        // catalog list starts with id 1, the tree's folder.
        app.type("Soup", 0)
        app.type("3.5", 2)
        app.click(getStr("save"))
        val sent = body("POST", "market/goods")
        assertTrue(sent, "\"name\":\"Soup\"" in sent && "\"price\":3.5" in sent && "\"storeCatalog\":[{\"id\":1" in sent)
    }

    @Test
    fun goodsPagesEditOneGoods() {
        tree()
        app.backend.put("market/goods/visibilities", """{"items": [{"id": 1, "name": "Shown"}]}""")
        app.backend.put("market/goods/9", """{"items": [{"id": 9, "name": "Bread", "price": 2, "vendor_code": "B-1",
            "store_catalog": [{"id": 2, "name": "Soups", "sort": 3}]}]}""")
        app.start(token = "t")
        app.open("/marketpersonal/5/goods/9")
        assertEquals(app.texts().toString(), "Bread", app.fields().getOrNull(0)?.text?.toString())
        app.click(getStr("catalog"))
        assertTrue("Soups" in app.fields().map { it.text.toString() })
        app.click(getStr("options"))
        assertEquals("B-1", app.fields()[0].text.toString())
        app.click(getStr("save"))
        val sent = body("PUT", "market/goods/9")
        // The loaded vendor_code goes back as vendorCode, and the catalog keeps id 2, all without
        // edits.
        assertTrue(sent, "\"name\":\"Bread\"" in sent && "\"vendorCode\":\"B-1\"" in sent && "\"storeCatalog\":[{\"id\":2" in sent)
    }
}

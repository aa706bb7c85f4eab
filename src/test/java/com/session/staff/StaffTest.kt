/*
 * Robolectric tests of the staff screens: the list, adding an employee by phone, editing and
 * deleting one. putForm() puts the answers the add and edit forms read (roles, two countries with
 * the same phone mask, one store, no communities); tests that need other roles, stores or
 * communities put them after putForm(), replacing those answers. The bodies the forms send are
 * parsed with JSONObject to check the role, country, store and community ids.
 */
package com.session.staff

import com.session.AppHarness
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StaffTest {
    @get:Rule
    val app = AppHarness()

    /**
     * Cashier (id 2) has stores; Manager (id 3) has no section flag here.
     */
    private val roles = """{"items": [{"id": 2, "name": "Cashier", "store": true}, {"id": 3, "name": "Manager"}]}"""

    private fun putForm() {
        app.backend.put("company/roles", roles)
        // Both countries share the mask __ ___ ___, which the tests use as the hint to find the
        // phone field.
        app.backend.put("directory/countries", """{"countries": [{"id": 1, "name": "Latvia", "code": 371, "mask": "__ ___ ___", "minPhoneLength": 8, "language": "en"},
            {"id": 2, "name": "Lithuania", "code": 370, "mask": "__ ___ ___", "minPhoneLength": 8}]}""")
        app.backend.put("market/personal-store", """{"items": [{"id": 5, "name": "Shop"}]}""")
        app.backend.put("communities/settings", """{"items": []}""")
    }

    @Test
    fun staffListShowsRoles() {
        app.backend.put("company/roles", roles)
        app.backend.put("company/staff", """{"items": [{"id": 7, "fio": "Ann Lee", "member_id": "M-7", "business_company_role": {"id": 2, "name": "Cashier"}}]}""")
        app.start(token = "t")
        app.open("/staff")
        val texts = app.texts()
        // The name and the member id show as one text on two lines.
        assertTrue(texts.toString(), "Ann Lee\nM-7" in texts && "Cashier" in texts)
    }

    @Test
    fun addEmployeeByPhone() {
        putForm()
        app.backend.put("POST", "company/staff/check", """{"fio": "Ann Lee", "member_id": "M-7"}""")
        app.start(token = "t")
        app.open("/staff/add")
        assertTrue(app.texts().toString(), "Latvia" in app.texts())
        // no phone yet: nothing is checked or saved
        app.click("save")
        assertNull(app.sent("POST", "company/staff"))
        // Opens the country picker on Latvia and picks Lithuania, id 2, which both the check and
        // the save must carry.
        app.click("Latvia")
        app.click("Lithuania")
        app.type("12345678", app.fields().indexOfFirst { it.hint == "__ ___ ___" })
        // After idling 1000 the typed phone has been checked with a POST to company/staff/check.
        app.idle(1000)
        val check = JSONObject(app.sent("POST", "company/staff/check")!!.body!!.utf8())
        assertEquals("12345678", check.getString("phone"))
        assertEquals(2, check.getInt("country_id"))
        // The check's answer is shown as the name followed by the member id.
        assertTrue(app.texts().toString(), app.texts().any { it.startsWith("Ann Lee id: M-7") })
        app.click("Manager")
        app.click("save")
        val body = JSONObject(app.sent("POST", "company/staff")!!.body!!.utf8())
        // Manager's id 3 is sent as role_id.
        assertEquals(3, body.getInt("role_id"))
        assertEquals(2, body.getInt("country_id"))
    }

    @Test
    fun unknownPhoneOffersRegistration() {
        putForm()
        // A 404 from the check means the phone is unknown: registration is offered and save sends
        // nothing.
        app.backend.put("POST", "company/staff/check", """{"error": "not found"}""", 404)
        app.start(token = "t")
        app.open("/staff/add")
        app.type("12345678", app.fields().indexOfFirst { it.hint == "__ ___ ___" })
        app.idle(1000)
        assertTrue(app.texts().toString(), "register_user" in app.texts())
        app.click("save")
        assertNull(app.sent("POST", "company/staff"))
    }

    @Test
    fun editEmployeeSavesRole() {
        putForm()
        // The employee has role 2 and store 5; saving without changes sends them back as role_id
        // and store_ids.
        app.backend.put("company/staff/7", """{"id": 7, "fio": "Ann Lee", "member_id": "M-7", "phone_list": ["+371 12345678"],
            "role": {"id": 2}, "store_list": [{"id": 5}]}""")
        app.start(token = "t")
        app.open("/staff/edit/7")
        assertTrue(app.texts().toString(), "+371 12345678" in app.texts() && "Shop" in app.texts())
        app.click("save")
        val body = JSONObject(app.sent("PUT", "company/staff/7")!!.body!!.utf8())
        assertEquals(2, body.getInt("role_id"))
        assertEquals(5, body.getJSONArray("store_ids").getInt(0))
    }

    @Test
    fun onlyStoresAndCommunitiesStillListedAreSaved() {
        putForm()
        // Admin (id 5) has both stores and communities.
        app.backend.put("company/roles", """{"items": [{"id": 5, "name": "Admin", "store": true, "community": true}]}""")
        app.backend.put("market/personal-store", """{"items": [{"id": 5, "name": "Shop"}, {"id": 6, "name": "Cafe"}]}""")
        app.backend.put("communities/settings", """{"items": [{"community": {"id": 8, "title": "Club", "is_editable": true}},
            {"community": {"id": 9, "title": "Board", "is_editable": false}}]}""")
        // The employee holds stores 5 and 99 and communities 8 and 9, but only store 5 is listed
        // and only community 8 is editable, so the save keeps [5] and [8].
        app.backend.put("company/staff/7", """{"id": 7, "fio": "Ann Lee", "role": {"id": 5},
            "store_list": [{"id": 5}, {"id": 99}], "community_list": [{"id": 8}, {"id": 9}]}""")
        app.start(token = "t")
        app.open("/staff/edit/7")
        assertTrue(app.texts().toString(), "Club" in app.texts() && "Board" !in app.texts())
        // Turns the store chat on, so the body has store_chat true.
        app.click("staff_store_chat")
        app.click("save")
        val body = JSONObject(app.sent("PUT", "company/staff/7")!!.body!!.utf8())
        assertEquals("[5]", body.getJSONArray("store_ids").toString())
        assertEquals("[8]", body.getJSONArray("community_ids").toString())
        assertTrue(body.getBoolean("store_chat"))
    }

    @Test
    fun switchingRolesShowsOnlyTheRolesSections() {
        putForm()
        // Cashier has stores and Manager has communities; the employee starts as Manager, so Club
        // shows and Shop does not.
        app.backend.put("company/roles", """{"items": [{"id": 2, "name": "Cashier", "store": true}, {"id": 3, "name": "Manager", "community": true}]}""")
        app.backend.put("communities/settings", """{"items": [{"community": {"id": 8, "title": "Club", "is_editable": true}}]}""")
        app.backend.put("company/staff/7", """{"id": 7, "fio": "Ann Lee", "role": {"id": 3}}""")
        app.start(token = "t")
        app.open("/staff/edit/7")
        assertTrue(app.texts().toString(), "Club" in app.texts() && "Shop" !in app.texts())
        // After Cashier, Manager, Cashier exactly one Shop and no Club must show, so sections of
        // earlier roles are neither left behind nor doubled.
        app.click("Cashier")
        app.click("Manager")
        app.click("Cashier")
        assertEquals(app.texts().toString(), 1, app.texts().count { it == "Shop" })
        assertTrue("Club" !in app.texts())
    }

    @Test
    fun employeeDeleted() {
        putForm()
        app.backend.put("company/staff/7", """{"id": 7, "fio": "Ann Lee", "role": {"id": 2}}""")
        app.backend.put("DELETE", "company/staff/7", "{}")
        app.start(token = "t")
        app.open("/staff/edit/7")
        // The first click opens the delete and the second, the confirm button, sends the DELETE.
        app.click("chat_message_menu_delete")
        app.click("CHAT_MESSAGE_MENU_DELETE")
        assertEquals("DELETE", app.sent("DELETE", "company/staff/7")?.method)
    }
}

/*
 * Robolectric tests of the way into the app: the phone and code login, the steps after it
 * (profile, guarantor code, application status, loyalty settings) and the logout. putSteps() puts
 * the answers the steps read, and logIn() goes from app start to the code screen and then types
 * the code. The code answer is put only once the code screen shows, so the phone step gets the
 * empty oauth/token answer first. Which step opens depends on the profile and the company role id
 * a test passes: the default profile with role 2 goes straight to the main shell.
 */
package com.session.registration

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.session.AppHarness
import com.session.business.activity.ActivityMain
import com.session.core.Core
import com.session.core.data.DataLogoutShellIcon
import com.session.registration.activity.ActivityRegProfile
import com.session.registration.activity.ActivityRegToken
import com.session.registration.ui.UIScreenApplicationStatus
import com.session.registration.ui.UIScreenLoyaltySettings
import com.session.registration.ui.UIScreenProfile
import com.session.registration.ui.UIScreenRegCode
import com.session.registration.ui.UIScreenRegPhone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    @get:Rule
    val app = AppHarness()

    /**
     * The default profile carries a guarantor code and an account; tests that want the profile
     * step put one without them.
     */
    private val profile = """{"id": 1, "member_id": "m1", "name": "Ann", "surname": "Lee", "guarantor_code": "G1",
        "accounts": [{"id": 2, "member_id": "m1"}]}"""

    /** The steps after the login, all passed unless the test puts other answers. */
    private fun putSteps(profile: String = this.profile, role: Int = 2) {
        app.backend.put("users", profile)
        app.backend.put("company", """{"id": 5, "company_role": {"id": $role}}""")
        app.backend.put("users/tags", "[]")
    }

    /** The login up to the code screen, then the code typed, if any (answered with tokens unless the test put an answer). */
    private fun logIn(code: String?, codeAnswer: () -> Unit = { app.backend.put("oauth/token", """{"access_token": "t1", "refresh_token": "r1"}""") }) {
        // One country (code 44, minimum phone length 10), so the ten-digit phone typed below
        // passes.
        app.backend.put("directory/countries?version=v2&lang=en", """{"countries": [{"id": 1, "name": "UK", "code": 44, "minPhoneLength": 10}]}""")
        // This empty answer is what the phone step gets; codeAnswer puts the answer for the code
        // request after the code screen shows.
        app.backend.put("oauth/token", "{}")
        app.start()
        app.type("7700900123")
        app.click("continue_")
        assertTrue(app.screen is UIScreenRegCode)
        codeAnswer()
        // A null code leaves the code screen waiting, which the SMS test relies on.
        if (code != null) app.type(code)
    }

    @Test
    fun startsToTheLoginWithoutToken() {
        app.start()
        assertTrue(app.activity is ActivityRegToken)
        assertTrue(app.screen is UIScreenRegPhone)
    }

    @Test
    fun phoneAndCodeLogIn() {
        putSteps()
        logIn("1234")
        // The code request is a GET whose query carries the phone, the country's id and dialling
        // code and the typed code.
        assertTrue(app.sent("GET", "oauth/token")!!.target.contains("grant_type=code&phone=7700900123&country_id=1&country_code=44&code=1234"))
        assertEquals("t1", Core.Token.get())
        assertTrue(app.activity is ActivityMain)
        // The device registration (PUT userDevice) is only checked after idling 5000.
        app.idle(5000)
        assertNotNull(app.sent("PUT", "userDevice"))
    }

    @Test
    fun smsWithTheCodeIsReadAndSent() {
        putSteps()
        logIn(null)
        // the SMS with the code reaches the device
        SmsRetriever.receiveSms("Your code: 1234")
        app.idle()
        // The code is taken from the SMS text and sent without being typed.
        assertTrue(app.sent("GET", "oauth/token")!!.target.contains("&code=1234"))
        assertEquals("t1", Core.Token.get())
    }

    @Test
    fun shortPhoneIsNotSent() {
        app.backend.put("directory/countries?version=v2&lang=en", """{"countries": [{"id": 1, "name": "UK", "code": 44, "minPhoneLength": 10}]}""")
        app.start()
        // Five digits is below the country's minimum of 10, so an error shows and no code request
        // goes out.
        app.type("77009")
        app.click("continue_")
        assertTrue("reg_phone_error" in app.texts())
        assertNull(app.sent("GET", "oauth/token"))
    }

    @Test
    fun wrongCodeShowsTheServersError() {
        // The code answer is a 400 with an error_description, whose text is shown; OK dismisses it
        // and the code screen stays.
        logIn("9999") { app.backend.put("GET", "oauth/token", """{"error_description": "Wrong code"}""", 400) }
        assertTrue("Wrong code" in app.texts())
        assertNull(Core.Token.get())
        assertTrue(app.screen is UIScreenRegCode)
        app.click("OK")
        assertFalse("Wrong code" in app.texts())
    }

    @Test
    fun stepsShowProfileAndApplicationStatusUntilComplete() {
        // No guarantor code and role 4: the profile step opens first and the application status
        // follows.
        putSteps(profile = """{"id": 1, "name": "Ann", "surname": "Lee"}""", role = 4)
        logIn("1234")
        assertTrue(app.activity is ActivityRegProfile)
        assertTrue(app.screen is UIScreenProfile)

        // the guarantor code is required
        app.click("save")
        assertTrue("reg_profile_fill_fields" in app.texts())
        assertNull(app.sent("PUT", "users"))
        app.click("OK")

        // Types into the field at index 3; the answer put next carries the guarantor code, so the
        // saved profile passes.
        app.type("G1", 3)
        app.backend.put("users", profile)
        app.click("save")
        // The guarantor code goes out in its own POST to users/guarantor.
        assertTrue(app.sent("POST", "users/guarantor")!!.body!!.utf8().contains("G1"))
        assertTrue(app.screen is UIScreenApplicationStatus)

        // the application waits until the company accepts it
        app.idle(8000)
        assertTrue(app.screen is UIScreenApplicationStatus)
        app.backend.put("company", """{"id": 5, "company_role": {"id": 2}}""")
        app.idle(8000)
        assertTrue(app.activity is ActivityMain)
    }

    @Test
    fun newStoresLoyaltySettingsAreAskedFor() {
        // Role 1 with a store whose loyalty settings are missing opens the loyalty settings step.
        putSteps(role = 1)
        app.backend.put("market/personal-store", """{"items": [{"id": 6, "name": "Corner shop", "has_kick_loyalty_settings": false}]}""")
        logIn("1234")
        assertTrue(app.screen is UIScreenLoyaltySettings)
        assertTrue(app.texts().toString(), "Corner shop" in app.texts())
        // The first field takes 5 and the second 30; they are sent as kick_loyalty_settings and
        // kick_max_loyalty_settings.
        app.type("5", 0)
        app.type("30", 1)
        // The store now reports its settings, so after saving the steps end in the main shell.
        app.backend.put("market/personal-store", """{"items": [{"id": 6, "name": "Corner shop", "has_kick_loyalty_settings": true}]}""")
        app.click("save")
        val body = app.sent("PUT", "market/personal-store/6/loyalty-settings")!!.body!!.utf8()
        assertTrue(body, "\"kick_loyalty_settings\":5" in body && "\"kick_max_loyalty_settings\":30" in body)
        assertTrue(app.activity is ActivityMain)
    }

    @Test
    fun applicationIsWithdrawnAfterConfirm() {
        // Adds account_id 2 to the profile; the withdrawal DELETE goes to company/staff with that
        // id.
        putSteps(profile = profile.replace("\"id\": 1,", "\"id\": 1, \"account_id\": 2,"), role = 4)
        logIn("1234")
        assertTrue(app.screen is UIScreenApplicationStatus)
        app.click("bt_cancel_the_application")
        app.backend.put("DELETE", "company/staff/2", "{}")
        // An empty company answer after the withdrawal, so the status step no longer holds.
        app.backend.put("company", "{}")
        app.click("YES")
        assertNotNull(app.sent("DELETE", "company/staff/2"))
        // the wait is over
        assertFalse(app.screen is UIScreenApplicationStatus)
    }

    @Test
    fun restartDuringTheStepsReturnsToThem() {
        putSteps(profile = """{"id": 1, "name": "Ann"}""")
        logIn("1234")
        assertTrue(app.screen is UIScreenProfile)
        // A second start() returns to the profile step's activity rather than to the login.
        app.start()
        assertTrue(app.activity is ActivityRegProfile)
    }

    @Test
    fun savedTokenOpensTheMainShell() {
        app.start(token = "t1")
        assertTrue(app.activity is ActivityMain)
    }

    @Test
    fun logoutReturnsToTheLogin() {
        app.start(token = "t1")
        // Calls the logout shell icon's listener directly with the shell, as a tap would; idle()
        // lets the logout finish.
        DataLogoutShellIcon().listener(app.shell!!)
        app.idle()
        assertNull(Core.Token.get())
        assertTrue(app.activity is ActivityRegToken)
    }
}

/*
 * Tests partner registration and invite by phone. Each test goes through country, phone and
 * continue in phone, against the one country stubbed before it, and then checks the token request
 * or the screen's texts.
 */
package com.session.partner_registration

import com.session.AppHarness
import com.garraria.AppResources.getStr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PartnerRegistrationTest {
    @get:Rule
    val app = AppHarness()

    @Before
    fun countries() {
        // One country with code 44 and a minimum phone length of 10, which the 10 digits typed by
        // phone meet.
        app.backend.put("directory/countries?version=v2&lang=en",
            """{"countries": [{"id": 1, "name": "United Kingdom", "code": 44, "mask": "____ ______", "minPhoneLength": 10}]}""")
    }

    /** Country, phone, continue. */
    private fun phone(url: String) {
        app.start(token = "t")
        app.open(url)
        app.click(getStr("select_country"))
        app.click("United Kingdom")
        app.type("7700900123")
        app.click(getStr("continue_"))
    }

    /** The phone, then the code: the partner is registered. */
    private fun register(code: String) {
        phone("/registration/partner")
        app.type(code)
        app.click(getStr("continue_"))
    }

    @Test
    fun registerByPhoneAndCode() {
        app.backend.put("oauth/token", """{"access_token": "a", "refresh_token": "r"}""")
        register("1234")
        // Success shows the phone with the country code put in front of it.
        assertTrue(app.texts().toString(), getStr("registration_success") + "\n+447700900123" in app.texts())
        // The code is checked through a GET of oauth/token whose query carries the phone, country
        // id, country code and code.
        assertTrue(app.sent("GET", "oauth/token")!!.target.contains("grant_type=code&phone=7700900123&country_id=1&country_code=44&code=1234"))
    }

    @Test
    fun codeAnswerWithoutTokensIsAnError() {
        app.backend.put("oauth/token", """{"access_token": "a"}""")
        register("1234")
        val texts = app.texts()
        // An answer without refresh_token is an error, and the code step stays on screen.
        assertTrue(texts.toString(), getStr("error") in texts && texts.any { it.startsWith(getStr("enter_sms")) })
    }

    @Test
    fun inviteShowsTheRefusalOfThePhone() {
        app.backend.put("GET", "oauth/token", """{"error": "Phone is taken"}""", 400)
        phone("/invite/partner")
        val texts = app.texts()
        assertEquals(getStr("invite"), texts.first())
        // In the invite flow the phone step already calls oauth/token; its 400 message is shown
        // and the code step never opens.
        assertTrue(texts.toString(), "Phone is taken" in texts && texts.none { it.startsWith(getStr("enter_sms")) })
    }
}

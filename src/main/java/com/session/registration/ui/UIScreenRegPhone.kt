/*
 * The phone step of the login. Once the countries load, it preselects the last used country or the
 * language default. The continue button and the editor's next action both run onButtonClick, which
 * checks the number and stores the country and phone. It then starts the SMS retriever and sends
 * the phone. When the answer carries no access token, the code screen is pushed with the phone,
 * country id and country code.
 */
package com.session.registration.ui

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.session.core.Core
import com.session.core.UIButtonGradientBig
import com.session.core.api.RequestCountries
import com.session.core.api.RequestPhoneSend
import com.session.core.components.setRequest
import com.session.core.data.DataCountries
import com.session.core.data.DataParamCodeValidate
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.interfaces.IFirebaseHelper
import com.session.core.ui.UIPatterEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.Language
import com.session.core.utils.PaintsSessia
import com.session.core.utils.PhoneUtils
import com.garraria.Dimens
import com.garraria.Display
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

/**
 * The first step of the login: the country and the phone number; the server sends a code to it
 * (the next screen asks for the code).
 */
class UIScreenRegPhone(context: Context) : BaseScreen(context) {
    /**
     * While it is null, onButtonClick returns without any message.
     */
    private var country: DataCountries.DataCountry? = null

    private val textInfo = TextView(context).apply {
        PaintsSessia.SetBlack(this, 19)
        gravity = Gravity.CENTER
        text = getStr("reg_phone_info")
    }

    private val textCountry = TextView(context).apply {
        PaintsSessia.SetAccent(this, 18)
        gravity = Gravity.CENTER
        setPadding(Dimens.d16, Dimens.d12, Dimens.d16, Dimens.d12)
        click {
            RequestCountries.showFilteredDialog(context) { setCountry(it) }
        }
    }

    private val editorPhone = UIPatterEditor(context, PhoneUtils.DefaultPattern).apply {
        inputType = InputType.TYPE_CLASS_PHONE
        gravity = Gravity.CENTER
        PaintsSessia.SetBlack(this, 24)
        // The keyboard's next action submits the same way as the button.
        setNextAction(true) { onButtonClick() }
    }

    private val buttonContinue = UIButtonGradientBig(context).apply {
        text = getStr("continue_")
        click { onButtonClick() }
    }

    override fun getTitle(): CharSequence = getStr("registration")

    override fun getInAppUrl(): String = "/login/phone"

    init {
        setBackgroundColor(-1)
        // The button is pinned to the bottom, above the system's bottom padding, and is added
        // first so the scroll view can be placed above it.
        addView(buttonContinue, LPR.createMW().bottom().margins(Dimens.d16, 0, Dimens.d16, Dimens.d16 + Display.bottomPadding).get())
        val scrollView = ScrollView(context)
        // The scroll view takes the space above the button, so the form scrolls rather than hiding
        // under it.
        addView(scrollView, LPR.create().above(buttonContinue).commit())
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        scrollView.addView(linearLayout)
        linearLayout.addView(textInfo, LPL.createMW().margins(Dimens.d20, Dimens.d40, Dimens.d20).get())
        linearLayout.addView(textCountry, LPL.createMW().margins(Dimens.d20, Dimens.d20, Dimens.d20).get())
        linearLayout.addView(editorPhone, LPL.createMW().margins(Dimens.d20, Dimens.d10, Dimens.d20).get())

        // The country last used, else the one of the app's language.
        setRequest(RequestCountries, Args(Language.code())) { countries ->
            if (country == null) {
                // The id of the country chosen on the last successful submit, saved in
                // onButtonClick.
                val lastId = Core.getLastCountryId().get()
                (countries.countries.firstOrNull { it.id == lastId } ?: countries.FindDefault(Language.code()))
                    ?.let { setCountry(it) }
            }
        }
    }

    /**
     * Sets the shown country, its "name +code" label and its phone mask, or the default mask when
     * it has none.
     */
    private fun setCountry(country: DataCountries.DataCountry) {
        this.country = country
        textCountry.text = "${country.name ?: ""} +${country.code ?: ""}"
        editorPhone.setPattern(country.mask ?: PhoneUtils.DefaultPattern)
    }

    private fun onButtonClick() {
        val country = country ?: return
        // A country without a code is sent with code 0.
        val countryCode = country.code ?: 0
        val phone = PhoneUtils.getClearPhone(editorPhone.text.toString())
        // With minPhoneLength 10, "12345" is refused; with no minimum, any non-empty number
        // passes.
        if (phone.isEmpty() || phone.length < (country.minPhoneLength ?: 0)) {
            DialogMessage.show(context, getStr("warning"), getStr("reg_phone_error"))
            return
        }
        // Saved before the request is sent, so the next visit preselects this country even if
        // sending fails.
        Core.getLastCountryId().save(country.id)
        Core.lastPhoneCodeText.save("+$countryCode")
        Core.lastPhoneText.save(phone)
        // the retriever hands the SMS with the code to the code screen
        Helpers.get(IFirebaseHelper::class.java)?.requestStartSMSRetriever()
        // The phone, country id and country code are the three arguments of the send request.
        RequestPhoneSend.showProgress(Args(phone, country.id, countryCode)) {
            // Without tokens in the answer a code was sent; with them the user is signed in.
            if (it.access_token == null)
                // The code screen gets the same phone, country id and country code, so it can
                // verify the code for them.
                searchNavShell()?.addContent(UIScreenRegCode(context, DataParamCodeValidate(phone, country.id, countryCode)))
        }
    }
}

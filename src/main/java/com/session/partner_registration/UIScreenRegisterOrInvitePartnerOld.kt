/*
 * Runs a two-step phone registration in one vertical layout, with isCodeStep choosing the visible
 * views and the button's action. The phone step needs a country and enough digits. A successful
 * phone request remembers the country and moves on to the code step. A successful code ends in a
 * result text or a back navigation, then calls the registration callback. Back during the code
 * step returns to the phone step.
 */
package com.session.partner_registration

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.session.core.UIButtonGradientBig
import com.session.core.api.RequestCountries
import com.session.core.api.RequestProfile
import com.session.core.data.DataCountries
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.interfaces.IPartnerRegistrationHelper
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPatterEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.Language
import com.session.core.utils.PaintsSessia
import com.garraria.Dimens
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR

/**
 * Registers a new partner by phone: the country and phone are sent (RequestPartnerPhoneSend),
 * then the code the partner got by SMS (RequestPartnerCodeSend). [registration] brings the
 * country and phone to start with, whether to show the result here, and a callback that gets the
 * new partner's phone ("+", country code, number) once registered.
 */
open class UIScreenRegisterOrInvitePartnerOld(
    context: Context,
    private val registration: IPartnerRegistrationHelper.DataPartnerRegister?
) : BaseScreen(context), IScreenOnKeyBack {

    /**
     * Stays null until a country is found or chosen; while it is null, both sends return early.
     */
    private var country: DataCountries.DataCountry? = null
    /**
     * Holds digits only. It is fixed by sendPhone and reused by the code request and the final
     * phone text.
     */
    private var phone = ""
    private val linear = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val textInfo = TextView(context)
    private val textCountry = TextView(context)
    private val editorPhone = UIPatterEditor(context)
    private val editorCode = UIEditor(context)
    private val button = UIButtonGradientBig(context)
    /**
     * false means the phone step and true the code step; both the button and the back key branch
     * on it.
     */
    private var isCodeStep = false

    init {
        setBackgroundColor(-1)
        addView(linear, LPR.createMW().get())
        PaintsSessia.SetBlack(textInfo, 16)
        textInfo.gravity = Gravity.CENTER
        linear.addView(textInfo, LPL.createMW().margins(Dimens.d16, Dimens.d20, Dimens.d16).get())

        PaintsSessia.SetBlack(textCountry, 18)
        textCountry.setPadding(Dimens.d16, Dimens.d12, Dimens.d16, Dimens.d12)
        textCountry.click {
            RequestCountries.showFilteredDialog(context) { setCountry(it) }
        }
        linear.addView(textCountry, LPL.createMW().get())

        editorPhone.setInputType(InputType.TYPE_CLASS_PHONE)
        editorPhone.setupTheme(UIEditor.Theme.BLACK)
        editorPhone.setCallback { button.isEnabled = it }
        linear.addView(editorPhone, LPL.createMW().margins(Dimens.d16, 0, Dimens.d16).get())

        editorCode.inputType = InputType.TYPE_CLASS_NUMBER
        editorCode.setupTheme(UIEditor.Theme.BLACK)
        editorCode.gravity = Gravity.CENTER
        linear.addView(editorCode, LPL.createMW().margins(Dimens.d16, 0, Dimens.d16).get())

        button.text = getStr("continue_")
        button.click { if (isCodeStep) sendCode() else sendPhone() }
        linear.addView(button, LPL.createMW().margins(Dimens.d16, Dimens.d20, Dimens.d16, Dimens.d16).get())

        // The given country, else the one used last time, else the country of the user's profile.
        val countries = RequestCountries.getCacheData(Language.code())
        // Each fallback is tried only when the one before gives null. With no cached countries,
        // the last two give null and the screen starts on "select_country".
        setCountry(registration?.country
            ?: ModuleLoader.lastCountryId?.let { countries?.findCountry(it) }
            ?: RequestProfile.getCacheData()?.country?.id?.let { countries?.findCountry(it) })
        registration?.phone?.let { editorPhone.setPatternText(it) }
        showPhoneStep()
    }

    private fun setCountry(value: DataCountries.DataCountry?) {
        country = value
        textCountry.text = value?.let { "${it.name ?: ""} +${it.code ?: ""}" } ?: getStr("select_country")
        // With no country, at least 5 digits and no mask are required.
        editorPhone.setMinSymbols(value?.minPhoneLength ?: 5)
        editorPhone.setPattern(value?.mask ?: "")
        button.isEnabled = isPhoneComplete()
    }

    private fun isPhoneComplete(): Boolean =
        country != null && editorPhone.getPatternText().count { it.isDigit() } >= (country?.minPhoneLength ?: 5)

    private fun showPhoneStep() {
        isCodeStep = false
        textInfo.text = getStr("registration")
        textCountry.visibility = VISIBLE
        editorPhone.visibility = VISIBLE
        editorCode.visibility = GONE
        button.isEnabled = isPhoneComplete()
    }

    private fun showCodeStep() {
        isCodeStep = true
        // With code "7" and phone "9123456789", the second line reads "+7 9123456789".
        textInfo.text = getStr("enter_sms") + "\n+" + (country?.code ?: "") + " " + phone
        textCountry.visibility = GONE
        editorPhone.visibility = GONE
        // Cleared on every entry, so an earlier code is not sent again.
        editorCode.setText("")
        editorCode.visibility = VISIBLE
        button.isEnabled = true
    }

    private fun sendPhone() {
        val selected = country ?: return
        if (!isPhoneComplete()) return
        // Strips the mask: "(912) 345-67-89" becomes "9123456789".
        phone = editorPhone.getPatternText().filter { it.isDigit() }
        // Sends the phone digits, the country id and the country code in this order; the code
        // request adds the SMS code as a fourth argument. The block remembers the country as
        // lastCountryId for the next start.
        RequestPartnerPhoneSend.showProgress(Args(phone, selected.id, selected.code)) {
            ModuleLoader.lastCountryId = selected.id
            showCodeStep()
        }
    }

    private fun sendCode() {
        val selected = country ?: return
        val code = editorCode.text?.toString()?.trim().orEmpty()
        if (code.isEmpty()) return
        RequestPartnerCodeSend.showProgress(Args(phone, selected.id, selected.code, code)) {
            // Builds the full phone from "+", the country code and the digits, e.g.
            // "+79123456789"; a null code gives "+" and the digits.
            onRegistered("+${selected.code ?: ""}$phone")
        }
    }

    private fun onRegistered(fullPhone: String) {
        // A null registration also shows the result here; only showResult false navigates back
        // instead.
        if (registration?.showResult != false) {
            isCodeStep = false
            textInfo.text = getStr("registration_success") + "\n" + fullPhone
            textCountry.visibility = GONE
            editorPhone.visibility = GONE
            editorCode.visibility = GONE
            button.visibility = GONE
        } else {
            searchNavShell()?.requestBack(false)
        }
        // Runs in both branches, after the screen has changed.
        registration?.callback?.invoke(fullPhone)
    }

    override fun getTitle(): CharSequence = getStr("registration")

    override fun getInAppUrl(): String = "/registration/partner"

    override fun isBlockBack(): Boolean {
        // Back from the code goes back to the phone.
        if (isCodeStep) {
            // Returning true keeps the screen open; the code field is cleared again when the code
            // step next shows.
            showPhoneStep()
            return true
        }
        return false
    }
}

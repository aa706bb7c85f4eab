/*
 * A form for the user's company with its name, city and phone, where the phone's country sets the
 * mask of the phone editor. The property initializers run in declaration order before the init
 * block, so the name and city fields come first and init then adds the phone label, the country
 * and the phone editor. onSetValue fills the form from the countries and company pair. save checks
 * the form, sends putCompany or postCompany (postCompany in createMode), re-sends getCompany, and
 * then hands over to the callback or goes back.
 */
package com.session.registration.ui

import android.content.Context
import android.text.InputType
import android.widget.TextView
import com.session.core.api.RequestCountries
import com.session.core.data.DataCountries
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPatterEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.ui.shell.nav.requestBack
import com.session.core.utils.Language
import com.session.core.utils.PaintsSessia
import com.session.core.utils.PhoneUtils
import com.session.registration.api.RegApi
import com.garraria.Dimens
import com.garraria.shorts.LPL
import com.garraria.updater.DataPairRequest
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.PairRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * The company form: name, city and phone (with its country). It saves the user's company, or
 * creates a new one in createMode; [callback] runs once saved (without one the screen goes back).
 */
open class BaseUIScreenCreateCompany(
    context: Context,
    private val callback: (() -> Unit)?
) : BaseScreen(context) {
    /** The countries (args: language) and the user's company. */
    protected val requestScreen = PairRequest("RequestCreateCompanyScreen", RequestCountries, RegApi.getCompany)

    /**
     * Decides the title and whether save posts a new company or puts the user's one.
     */
    protected var createMode = false

    /**
     * Stays null until onSetValue or the countries dialog picks a country; save refuses the form
     * while it is null.
     */
    private var country: DataCountries.DataCountry? = null
    private val editorName = addField("company_name")
    private val editorCity = addField("city")
    private val textCountry = TextView(context).apply {
        PaintsSessia.SetAccent(this, 17)
        setPadding(0, Dimens.d10, 0, Dimens.d10)
        // A country picked in the dialog goes through setCountry, which also swaps the phone mask.
        click { RequestCountries.showFilteredDialog(context) { setCountry(it) } }
    }
    /**
     * Starts with the default pattern until a country with its own mask is set.
     */
    private val editorPhone = UIPatterEditor(context, PhoneUtils.DefaultPattern).apply {
        inputType = InputType.TYPE_CLASS_PHONE
        PaintsSessia.SetBlack(this, 17)
    }

    override fun getTitle(): CharSequence = getStr(if (createMode) "company_new" else "company")

    init {
        // -1 is the ARGB value of opaque white.
        setBackgroundColor(-1)
        getUILinear().addView(TextView(context).apply {
            PaintsSessia.SetGray(this, 14)
            text = getStr("phone")
        }, LPL.createMW().margins(Dimens.d16, Dimens.d16, Dimens.d16).get())
        getUILinear().addView(textCountry, LPL.createMW().margins(Dimens.d16, 0, Dimens.d16).get())
        getUILinear().addView(editorPhone, LPL.createMW().margins(Dimens.d16, 0, Dimens.d16).get())
        getUIButton().text = getStr("save")
        getUIButton().setOnClickListener { save() }
    }

    /**
     * Adds a gray label with the translation of key, then a black editor under it, and returns the
     * editor.
     */
    private fun addField(key: String): UIEditor {
        getUILinear().addView(TextView(context).apply {
            PaintsSessia.SetGray(this, 14)
            text = getStr(key)
        }, LPL.createMW().margins(Dimens.d16, Dimens.d16, Dimens.d16).get())
        return UIEditor(context).also {
            PaintsSessia.SetBlack(it, 17)
            getUILinear().addView(it, LPL.createMW().margins(Dimens.d16, 0, Dimens.d16).get())
        }
    }

    /** Fills the form from the company (data2); the phone's country comes from the countries (data1). */
    fun onSetValue(data: DataPairRequest<DataCountries, DataResultDynamic>) {
        // Without the company in data2 the form is left untouched, even if the countries are
        // there.
        val company = data.data2 ?: return
        editorName.setText(company.getString("", "name"))
        editorCity.setText(company.getString("", "city"))
        // Only the first entry of phone_list is used; with no list, phone is null and the number
        // is set empty.
        val phone = company.getJSONArray(null, "phone_list")?.optJSONObject(0)
        // The country whose id equals the phone's country_id wins, else the default for the app's
        // language; with no phone the comparison never matches, so the default is used.
        val countries = data.data1?.countries ?: arrayListOf()
        (countries.firstOrNull { it.id == phone?.optInt("country_id") } ?: data.data1?.FindDefault(Language.code()))
            ?.let { setCountry(it) }
        // Runs after setCountry, which has already switched the editor to the country's mask.
        editorPhone.setPatternText(phone?.optString("phone") ?: "")
    }

    private fun setCountry(country: DataCountries.DataCountry) {
        this.country = country
        // A country with name "Name" and code 7 shows as "Name +7"; a missing name or code shows
        // as empty text.
        textCountry.text = "${country.name ?: ""} +${country.code ?: ""}"
        editorPhone.setPattern(country.mask ?: PhoneUtils.DefaultPattern)
    }

    private fun save() {
        val name = editorName.text.toString().trim()
        val phone = PhoneUtils.getClearPhone(editorPhone.text.toString())
        val country = country
        // The city may be empty; only the name, the phone and the country are required.
        if (name.isEmpty() || phone.isEmpty() || country == null) {
            DialogMessage.show(context, getStr("warning"), getStr("company_fill_fields"))
            return
        }
        // A one-element array of {country_id, phone}, sent as the phone_list body value.
        val phoneList = JSONArray().put(JSONObject().put("country_id", country.id).put("phone", phone))
        val request = if (createMode) RegApi.postCompany else RegApi.putCompany
        // The argument order name, city, phone list fills %0, %1 and %2 of the request body.
        request.showProgress(Args(name, editorCity.text.toString().trim(), phoneList)) {
            // Re-sends the company request so that its stored data matches what was just saved.
            RegApi.getCompany.Send()
            // invoke returns Unit, which is never null, so requestBack runs only when no callback
            // was given.
            callback?.invoke() ?: requestBack()
        }
    }
}

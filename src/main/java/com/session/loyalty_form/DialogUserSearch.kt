/*
 * Searches for a client either by a typed client code or by a phone number built from a chosen
 * country's dialing code and a masked local number. getContentView builds the fields and starts
 * setupDefault, which picks an initial country and hands it to setupCurrent to apply that
 * country's mask, minimum length and code label. The search button, the keyboard Done actions and
 * setData all go through sendRequest. It reports success through onComplete, passes a 404 to
 * onUserNotFound when one is set, and otherwise shows an error dialog.
 */
package com.session.loyalty_form

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView

import com.session.core.api.RequestCountries
import com.session.core.api.RequestProfile
import com.session.core.data.DataCountries
import com.session.core.data.DataCountries.DataCountry
import com.session.core.dialog.AbstractTitleDialogView
import com.session.core.dialog.DialogCitiesV3
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogWidth
import com.session.core.dialog.showProgressAsync
import com.session.core.extensions.click
import com.session.core.extensions.getStr
import com.session.core.extensions.hideProgress
import com.session.core.extensions.notEmpty
import com.session.core.extensions.sendAsync
import com.session.core.extensions.showProgress
import com.session.core.interfaces.getApi
import com.session.core.ui.UIEditor
import com.session.core.ui.UIPatterEditor
import com.session.core.ui.UIProgressAndMessage
import com.session.core.ui.UISpinner
import com.session.core.utils.Language
import com.session.core.utils.PaintsSessia
import com.session.core.utils.PhoneUtils
import com.session.core.utils.ResponceUtil
import com.garraria.AppResources
import com.garraria.Dimens
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

import java.util.Locale

import kotlinx.coroutines.launch

@SuppressLint("ResourceType")
class DialogUserSearch(context: Context) : AbstractTitleDialogView(context) {

    /**
     * Client code field; its text is sent as the code argument, upper-cased by an input filter.
     */
    private lateinit var editorGarant: UIEditor
    /**
     * Called only for a 404 response, with the current country and the phone field's text passed
     * through notEmpty.
     */
    var onUserNotFound: ((DataCountry?, String?) -> Unit)? = null
    private lateinit var editorPhone: UIPatterEditor
    /**
     * One shared request object; hasRequest on it both blocks closing and stops a duplicate search
     * from being sent.
     */
    private val request = getApi().userApi.userSearch

    private lateinit var txtOr: TextView
    private var txtChange: TextView
    private var txtRepeat: TextView
    private var txtOk: TextView
    private lateinit var editorCode: UISpinner
    /**
     * Receives the response's first two args, each cast to String or null if not a String, plus
     * the response data.
     */
    var onComplete: ((filed: String?, value : String?, data: DataResultDynamic) -> Unit)? = null
    /**
     * Stays null until setupDefault finishes or the user picks a country; without it a typed phone
     * cannot be sent.
     */
    var currentCountry: DataCountry? = null
    private lateinit var frameTry: UIProgressAndMessage
    /**
     * Back and outside taps cannot dismiss; only the close button hides the dialog.
     */
    override fun isCancelable(): Boolean {
        return false
    }
    init {
        title = AppResources.getStr("search_client")
        setWidthStyle(DialogWidth.Medium)
        val close = addCloseButton()
        close.click({
            // Closing is ignored while a search is in flight, so the result always has a visible
            // dialog to return to.
            if (!request.hasRequest()) {
                hide()
            }
        })
        txtChange = addTextButton(
            AppResources.getStr("change").uppercase(Locale.ROOT)
        )
        txtChange.click({
            setInfo()
        })

        txtRepeat = addTextButton(
            AppResources.getStr("repeat").uppercase(Locale.ROOT)
        )
        txtRepeat.click({
            sendRequest()
        })
        txtOk = addTextButton(
            AppResources.getStr(
                "reg_business_search_user"
            ).uppercase(Locale.ROOT)
        )
        txtOk.click({


            sendRequest()

        })
        // setInfo touches views created in getContentView, so those must already exist when init
        // reaches this call.
        setInfo()
    }
    /**
     * A typed phone needs a country. With "912345" as the cleaned digits and country code 7, phone
     * becomes "+7912345". With no country, the search still runs on the code alone if one was
     * typed, and otherwise returns without sending.
     */
    private fun sendRequest() {
        val code = editorGarant.text.toString().notEmpty()
        val phoneClear = PhoneUtils.getClearPhone(editorPhone.text.toString())
        var phone: String? = null
        if (phoneClear.isNotEmpty()) {
            val countryCode = currentCountry?.code
            if (countryCode != null) phone = "+${countryCode}${phoneClear}"
            else if (code == null) return
        }
        val args  =  getApi().userApi.ArgsUserSearch(code, phone, null)
        // The same arguments already in flight means a repeat tap or Done press is dropped.
        if (!request.hasRequest(*args)) {
            launch {
                showProgress()
                val  call =  request.sendAsync(  *args)
                val  resp =  call.await()
                // Progress is hidden before branching so every outcome clears it.
                hideProgress()
                if (resp.isOk) {
                    onComplete?.let {
                        val data = resp.data
                        it.invoke(resp.args[0] as? String, resp.args[1] as? String, data)
                    }
                    hide()
                } else {
                    val data: DataResultDynamic? = resp.data
                    // a missing user is passed to the caller when it handles that case
                    if (data?.code_raw==404 && onUserNotFound!=null) {
                        // The dialog is hidden before the not-found callback runs.
                        hide()
                        onUserNotFound?.invoke(currentCountry, editorPhone.text.toString().notEmpty())
                    }else {
                        DialogMessage.show(context, getStr("warning"), ResponceUtil.GetError(resp))
                    }
                }
            }
        }
    }


    /**
     * Restores input mode: fields and the search button are shown and the change and repeat
     * buttons are hidden. The progress frame becomes INVISIBLE, not GONE, so it keeps its layout
     * space.
     */
    private fun setInfo() {
        txtOk.visibility = View.VISIBLE
        txtChange.visibility = View.GONE
        txtRepeat.visibility = View.GONE
        frameTry.visibility = View.INVISIBLE
        txtOr.visibility = View.VISIBLE
        editorGarant.visibility = View.VISIBLE
        editorPhone.visibility = View.VISIBLE
        editorCode.visibility = View.VISIBLE
    }


    /**
     * Does nothing while no country is set. Falls back to a minimum of 5 digits and
     * PhoneUtils.DefaultPattern when the country gives none; the spinner shows a label such as
     * "+7".
     */
    internal fun setupCurrent() {
        currentCountry?.let {
            editorPhone.setMinSymbols(it.minPhoneLength ?: 5)
            editorCode.setText("+${it.code.toString()}")
            editorPhone.setPattern(it.mask ?: PhoneUtils.DefaultPattern)
        }
    }

    /**
     * Uses cached countries for the current language, or fetches them with a progress dialog; a
     * non-OK HTTP result counts as no data. FindDefault picks the language's country, then a
     * matching profile city country replaces it.
     */
    private fun setupDefault() {
        launch {
            var dt: DataCountries? =
                RequestCountries.getCacheData(Language.code())
            if (dt == null) {

                dt = RequestCountries.showProgressAsync(
                    context, null,
                    *Request.Args(Language.code())
                )
                if (!dt.isHttpOk()) {
                    dt = null
                }
            }
            var country: DataCountry? = null
            dt?.let { dtn ->
                country = dtn.FindDefault(Language.code())
            }

            // the profile's country takes precedence over the language default
            val result = RequestProfile.cacheData?.city
            val countryId = result?.country?.id

            // If the profile's country id is not in the list, the language default is kept, and
            // the country may stay null.
            if (countryId != null && dt != null) {
                for (countryData in dt.countries) {
                    if (countryData.id == countryId) {
                        country = countryData
                        break
                    }
                }
            }
            currentCountry = country
            setupCurrent()
        }
    }

    /**
     * The code field sits on top with "or" below it. The phone field is indented by d70 + d20 so
     * the d60-wide country spinner, also below "or", fits to its left.
     */
    override fun getContentView(): View {
        val relativeLayout = RelativeLayout(context)
        editorGarant = UIEditor(context)
        editorGarant.setFilters(
            arrayOf<InputFilter>(
                InputFilter.AllCaps(),
            ),
        )

        editorGarant.inputType = InputType.TYPE_CLASS_TEXT
        editorGarant.imeOptions = EditorInfo.IME_ACTION_DONE

        editorGarant.setHintText(
            AppResources.getStr("client_code")
        )
        editorGarant.setupTheme(UIEditor.Theme.GRAYFORM)
        relativeLayout.addView(
            editorGarant,
            LPR.createMW()
                .margins(
                    Dimens.d20, Dimens.d10, Dimens.d20
                )
                .get()
        )
        editorGarant.setNextAction(true) {
            sendRequest()
        }

        txtOr = TextView(context)

        PaintsSessia.SetBlack(
            txtOr, 16
        )
        txtOr.text = AppResources.getStr("or")
        txtOr.gravity = Gravity.CENTER_HORIZONTAL


        relativeLayout.addView(
            txtOr,
            LPR.create(Dimens.d20).margins(
                Dimens.d20, Dimens.d10, Dimens.d20
            ).below(editorGarant).get()
        )


        editorPhone = UIPatterEditor(context)

        editorPhone.setHintText(AppResources.getStr("phone"))
        editorPhone.imeOptions = EditorInfo.IME_ACTION_DONE
        editorPhone.setupTheme(UIEditor.Theme.GRAYFORM)
        relativeLayout.addView(
            editorPhone,
            LPR.createMW()
                .margins(
                    Dimens.d70 + Dimens.d20, Dimens.d10, Dimens.d20
                )
                .below(txtOr)
                .get()
        )
        editorPhone.setNextAction(true) {
            sendRequest()
        }
        editorCode = UISpinner(context)
        editorCode.showArrow(false)
        editorCode.setHintText(AppResources.getStr("country"))
        editorCode.editor.offsetRightPadding = 0
        editorCode.setupTheme(UIEditor.Theme.GRAYFORM)

        relativeLayout.addView(
            editorCode,
            LPR.create(Dimens.d60, LPR.WRAP)
                .margins(
                    Dimens.d20, Dimens.d10, 0, Dimens.d16
                )
                .below(
                    txtOr
                )
                .get()
        )
        // A country picked here replaces currentCountry and is applied at once.
        editorCode.setOnClickListener {
            DialogCitiesV3.selectCountry(context) {
                currentCountry = it
                setupCurrent()
            }

        }
        // Started only after editorPhone and editorCode exist, because setupCurrent writes to
        // both.
        setupDefault()

        // Added without a below rule, so the frame sits at the top of the layout over the fields.
        frameTry = UIProgressAndMessage(context)
        relativeLayout.addView(
            frameTry, LPR.create(Dimens.d135).get()
        )
        return relativeLayout
    }

    /**
     * The search is posted, so it runs on a later pass of the view's message queue rather than
     * inside this call.
     */
    fun setData(code: String) {
        editorGarant.setText(code)
        post {
            sendRequest()
        }
    }
    fun setInputMode() {
        setInfo()
    }

    /**
     * Nothing is written to the bundle, so field contents and the chosen country are not saved.
     */
    override fun createDialogBundle(bundle: Bundle?) {

    }

    override fun setDialogBundle(bundle: Bundle?) {

    }

}

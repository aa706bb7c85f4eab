/*
 * Builds a form screen that creates a personal store, or edits one when a marketId is given. On
 * construction it requests the currency dictionary, plus the store record when editing, and
 * setupForm then fills the editors, spinners, image selectors and switches. Selection dialogs and
 * image selectors write their picks into private fields, which sendForm reads together with the
 * editor texts. sendForm checks the title, sends every value in one positional Args call to the
 * create or edit endpoint, and on success either moves a new store on to its loyalty settings or
 * goes back. Back navigation stays blocked behind a save prompt until a save succeeds or the user
 * declines.
 */
package com.session.marketpersonal.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.widget.RelativeLayout

import androidx.appcompat.widget.SwitchCompat

import com.session.core.Events
import com.session.core.Urls
import com.session.core.api.CoreApi
import com.session.core.api.RequestProfile
import com.session.core.components.setRequest
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.click
import com.session.core.extensions.getCurrencyDisplayName
import com.session.core.extensions.getCurrencyName
import com.session.core.extensions.getStr
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.IRegistrationHelper
import com.session.core.interfaces.api
import com.session.core.toContent
import com.session.core.ui.UIEditor
import com.session.core.ui.UISpinner
import com.session.core.ui.setSuggester
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenOnKeyBack
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.OnDelayedClick
import com.session.core.utils.PaintsSessia
import com.session.core.utils.Tags
import com.session.core.utils.imageselector.UISingleImageSelector
import com.session.marketpersonal.dialogs.DialogLoyaltyAccrualSelector
import com.garraria.Dimens
import com.garraria.Dimens.d11
import com.garraria.Dimens.d16
import com.garraria.EventsUtils
import com.garraria.image.CropType
import com.garraria.modules.Helpers
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.PairRequest
import com.garraria.updater.Request

/**
 * Implements IScreenOnKeyBack so that isBlockBack can stop leaving the screen while changes are
 * unsaved.
 */
@SuppressLint("ResourceType", "SetTextI18n")
class UIScreenMarketPersonalEdit(context: Context, private val marketId: Int? = null) :
    BaseScreen(context), IScreenOnKeyBack {

    /**
     * The keyboard's next action runs formIsOk, so a blank title is flagged at once. The title is
     * the only field that is checked before saving.
     */
    private val editorTitle = UIEditor(context).also {
        it.setupTheme(UIEditor.Theme.GRAYFORM)
        it.setHintText(getStr("market_name"))
        it.setNextAction { formIsOk() }
    }

    /**
     * Input is capped at 85 characters. After each change, the hint is rebuilt by
     * getRemainingLength; for example, with 10 characters typed, num_left is formatted with 75.
     */
    private val editorSubTitle = UIEditor(context).apply {
        val hintText = getStr("market_sub_title")
        val maxText = 85
        setSingleLine(false)
        setupTheme(UIEditor.Theme.GRAYFORM)
        setHintText(hintText)
        filters = arrayOf(InputFilter.LengthFilter(maxText))
        addTextWatcher {
            setHintText(getRemainingLength(it, hintText, maxText))
        }
    }

    /**
     * The category dialog comes from the IMarketHelper registered in Helpers, so the click does
     * nothing when none is registered. The listener reads spinnerCategory and selectedCategoryId
     * only when clicked, which is after construction has finished. A result without an id clears
     * both the shown name and the selection.
     */
    private var spinnerCategory: UISpinner = UISpinner(context).apply {
        setupTheme(UIEditor.Theme.GRAYFORM)
        setHintText(getStr("business_type"))
        setOnClickListener(object : OnDelayedClick() {
            override fun onDelayClick() {
                Helpers.get(IMarketHelper::class.java)?.showMarketCategoryDialog(context) {
                    selectedCategoryId = it.getInteger(null, "id")
                    if (selectedCategoryId != null) {
                        spinnerCategory.editor.setText(it.getString("", "name"))
                    } else spinnerCategory.editor.setText("")
                }
            }
        })
    }

    private var spinnerCurrency = UISpinner(context).apply {
        setupTheme(UIEditor.Theme.GRAYFORM)
        setHintText(getStr("currency"))
        setOnClickListener(object : OnDelayedClick() {
            override fun onDelayClick() {
                showDialogCurrency()
            }
        })
    }

    /**
     * Address suggestions come from the geocode endpoint, taking the "label" of each entry in
     * "marker_list". The text is later sent untrimmed.
     */
    private val editorAddress = UIEditor(context).apply {
        setSingleLine(false)
        setupTheme(UIEditor.Theme.GRAYFORM)
        setHintText(getStr("store_address"))
        setSuggester(api.socialApi.postMarketplaceMapGeocode, "marker_list", "label")
    }

    /**
     * Same remaining-length hint scheme as the subtitle, with a 512 character cap.
     */
    private val editorDescription = UIEditor(context).apply {
        val hintText = getStr("screen_pm_description_title")
        val maxText = 512
        setSingleLine(false)
        setupTheme(UIEditor.Theme.GRAYFORM)
        setHintText(hintText)
        filters = arrayOf(InputFilter.LengthFilter(maxText))
        addTextWatcher {
            setHintText(getRemainingLength(it, hintText, maxText))
        }
    }

    /**
     * Square-cropped icon. onChange stores the selector's output in logoBase64, which sendForm
     * passes on as given.
     */
    private val logoSelector = UISingleImageSelector(context).apply {
        size = 80
        setCropType(CropType.RECT1x1)
        PaintsSessia.SetAccent(titleText, 16)
        titleText.text = getStr("store_icon")
        onChange = {
            this@UIScreenMarketPersonalEdit.logoBase64 = it
        }
    }

    /**
     * Larger store image with no crop type set. Its output goes to imageBase64 for sendForm.
     */
    private val imageSelector = UISingleImageSelector(context).apply {
        size = 720
        PaintsSessia.SetAccent(titleText, 16)
        titleText.text = getStr("store_image")
        onChange = {
            this@UIScreenMarketPersonalEdit.imageBase64 = it
        }
    }

    private val spinnerLoyaltyAccrual = UISpinner(context).apply {
        setupTheme(UIEditor.Theme.GRAYFORM)
        setHintText(getStr("loyalty_accrual"))
        setOnClickListener(object : OnDelayedClick() {
            override fun onDelayClick() {
                showDialogLoyaltyAccrual()
            }
        })
    }

    /**
     * Only placed in the layout when TAG_ALLOW_KICKS_SWITCH_ENABLE is on. Otherwise sendForm sends
     * false whatever this switch holds.
     */
    private val kicksSwitch = SwitchCompat(context).apply {
        PaintsSessia.SetBlack(this, 16)
        text = getStr("accept_kicks")
    }

    /**
     * Checked means open and starts checked. Once setup is over, unchecking asks for confirmation:
     * OK relabels the switch as closed, while cancel checks it again. That re-check fires this
     * listener with isChecked true, which restores the open label. During setupForm, isFirstSetup
     * suppresses the dialog.
     */
    private val storeSwitch: SwitchCompat = SwitchCompat(context).apply {
        isChecked = true
        PaintsSessia.SetBlack(this, 16)
        text = getStr("store_open")
        setOnCheckedChangeListener { b, isChecked ->
            if (!isChecked) {
                if (!isFirstSetup)
                    DialogMessage.show(
                        context,
                        getStr("warning"),
                        getStr("dialog_warning_close_store_message"),
                        false,
                        getStr("ok").uppercase(),
                        {
                            storeSwitch.text = getStr("store_closed")
                        },
                        getStr("cancel").uppercase()
                    ) {
                        storeSwitch.isChecked = true
                    }
                else storeSwitch.text = getStr("store_closed")
            } else storeSwitch.text = getStr("store_open")
        }
    }

    /**
     * Set by the category dialog or by setupForm from category.id; sent as-is, and may be null.
     */
    private var selectedCategoryId: Int? = null
    /**
     * Filled from the currency dialog, or matched by ISO code in setupForm; stays null if no match
     * is found.
     */
    private var selectedCurrencyId: Int? = null
    private var imageBase64: String? = null
    private var logoBase64: String? = null
    /**
     * Days value shown by the loyalty accrual spinner; null until set by setupForm or the dialog.
     */
    private var selectedLoyaltyAccrual: Int? = null
    /**
     * Stays true until a save succeeds or the user answers no in the back prompt.
     */
    private var isLockBack = true
    /**
     * Cleared at the end of setupForm, in both create and edit mode, so that only user toggles of
     * storeSwitch trigger the close warning.
     */
    private var isFirstSetup = true

    init {
        setBackgroundColor(Color.WHITE)
        // Editing loads the store by id and the currency dictionary together, and data1 is the
        // store result, forced non-null. Creating loads only the dictionary. It must be cached
        // before setupForm, whose currency lookup reads its cacheData.
        if (marketId != null) {
            setRequest(
                this,
                PairRequest(
                    "RequestUIScreenMarketPersonalEdit",
                    api.personalStoreApi.getPersonalStoreById,
                    CoreApi.currencyDictionary
                ),
                Request.Args(Args(marketId), Request.EmptyArgs)
            ) { setupForm(it.data1!!) }
        } else setRequest(this, CoreApi.currencyDictionary, Request.EmptyArgs) { setupForm(null) }

        // Stacks the fields vertically with 16 unit side margins. The two image selectors sit side
        // by side, with imageSelector placed right of logoSelector.
        getUILinear(this).also {
            it.addView(
                editorTitle, LPL.createMW().margins(
                    d16, d16, d16,
                    0
                ).get()
            )
            it.addView(
                editorSubTitle,
                LPL.createMW().margins(
                    d16, d16, d16,
                    0
                ).get()
            )
            it.addView(
                spinnerCategory, LPL.createMW().margins(
                    d16, d16, d16,
                    0
                ).get()
            )
            it.addView(
                spinnerCurrency, LPL.createMW().margins(
                    d16, d16, d16,
                    0
                ).get()
            )
            it.addView(
                editorAddress, LPL.createMW().margins(
                    d16, d16, d16,
                    0
                ).get()
            )
            it.addView(
                editorDescription,
                LPL.createMW().margins(
                    d16, d16, d16,
                    0
                ).get()
            )
            it.addView(RelativeLayout(context).apply {
                addView(
                    logoSelector, LPR.create(
                        Dimens.d140, LPR.WRAP.toInt()
                    ).margins(d11, d16, 0, 0).get()
                )
                addView(
                    imageSelector,
                    LPR.create(Dimens.d183, LPR.WRAP.toInt()).rightOf(logoSelector).margins(d11, d16, 0, 0).get()
                )
            }, LPL.createMW().get())
            it.addView(
                spinnerLoyaltyAccrual,
                LPL.createMW().margins(d16, d16, d16, 0).get()
            )
            if (Tags.TAG_ALLOW_KICKS_SWITCH_ENABLE.get())
                it.addView(
                    kicksSwitch, LPL.createMW().margins(
                        Dimens.d24,
                        d16, d16, 0
                    ).get()
                )
            // Shown only when editing. When creating, the switch stays checked, so sendForm sends
            // the store as not closed.
            if (marketId != null)
                it.addView(storeSwitch, LPL.createMW().margins(Dimens.d24, d16, d16, d16).get())
            // The save button runs the same sendForm as the yes answer in the back prompt.
            getUIButton(this).also {
                it.text = getStr("save")
                it.click { sendForm() }
            }
        }
    }

    override fun getInAppUrl(): String {
        // Example: marketId 7 gives "/marketpersonal/edit/7"; null gives the create path.
        return marketId?.let { "/marketpersonal/edit/$marketId" } ?: "/marketpersonal/create"
    }

    override fun getTitle(): CharSequence {
        return if (marketId != null) getStr("store_editor") else getStr("reg_business_create_personal_market")
    }

    /**
     * Fails only when the title is null, empty or whitespace. In that case the error text is set
     * on the title editor before returning false.
     */
    private fun formIsOk(): Boolean {
        var formIsError = false
        editorTitle.text.also {
            if (it.isNullOrBlank()) {
                formIsError = true
            }
        }
        if (formIsError)
            editorTitle.setError(getStr("error_field_is_empty"))
        return !formIsError
    }

    /**
     * Returns the hint unchanged for empty input. Otherwise it appends the num_left text in
     * parentheses, formatted with max minus length; for example, 12 characters against 512 formats
     * 500.
     */
    internal fun getRemainingLength(
        editable: Editable,
        hint: String,
        maxTextLength: Int
    ): String {
        var hint = hint
        if (editable.isNotEmpty())
            hint += " (${
                String.format(
                    getStr("num_left"),
                    maxTextLength - editable.length
                )
            })"
        return hint
    }

    /**
     * The order of Args is positional. marketId is null when creating, the closed flag is the
     * inverse of storeSwitch, and the slot after selectedCategoryId is always null. The endpoint
     * depends on whether marketId is set.
     */
    private fun sendForm() {
        if (formIsOk()) {
            showProgress(
                if (marketId != null) api.personalStoreApi.editPersonalStoreById else api.personalStoreApi.createPersonalStore,
                Args(
                    marketId,
                    editorTitle.text.toString().trim(),
                    editorSubTitle.text.toString().trim(),
                    selectedCurrencyId,
                    editorDescription.text.toString().trim(),
                    logoBase64,
                    imageBase64,
                    selectedLoyaltyAccrual,
                    !storeSwitch.isChecked,
                    if (Tags.TAG_ALLOW_KICKS_SWITCH_ENABLE.get()) kicksSwitch.isChecked else false,
                    selectedCategoryId,
                    null,
                    RequestProfile.cacheData?.company_id,
                    editorAddress.text.toString()
                )
            ) {
                // Unlocks first, so that the back request below is not blocked by isBlockBack
                // again.
                isLockBack = false
                val id = it.getInteger(null, "id")
                // Without a registered IRegistrationHelper, or without an id in the response, a
                // new store simply goes back like an edit does.
                val helper = Helpers.get(IRegistrationHelper::class.java)
                // A newly created store continues to its loyalty settings
                if (marketId == null && id != null && helper != null) {
                    // Both this screen and the loyalty settings screen are tagged IgnoreStack
                    // before the settings screen is shown with toContent. When that step finishes,
                    // its callback opens the wallet history URL.
                    tag = UIBaseNavShell.IgnoreStack
                    helper.createLoyaltySettings(
                        context,
                        id,
                        it.getString(null, "name")
                    ) {
                        Urls.runAnyUrl(
                            context, "/business/wallet/history"
                        )
                    }.apply {
                        tag = UIBaseNavShell.IgnoreStack
                        toContent()
                    }
                } else EventsUtils.Event(Events.requestBack)
            }
        }
    }

    /**
     * Each field is set only when its key is present, so missing keys leave the defaults in place.
     * Whether or not data is null, isFirstSetup is cleared at the end.
     */
    private fun setupForm(data: DataResultDynamic?) {
        data?.also {
            it.getString(null, "name")?.also {
                editorTitle.setText(it)
            }

            it.getString(null, "sub_title")?.also {
                editorSubTitle.setText(it)
            }
            // The id and the name both come from the nested category object, and the name falls
            // back to an empty string.
            it.getInteger(null, "category", "id")?.also { categoryId ->
                spinnerCategory.editor.setText(it.getString("", "category", "name"))
                selectedCategoryId = categoryId
            }
            // Finds the cached dictionary item whose "iso" equals the store's code. If the cache
            // is empty or nothing matches, no currency is selected.
            it.getString(null, "currency_iso_code")?.also { isoCode ->
                CoreApi.currencyDictionary.cacheData?.createList("id", "items", null)?.firstOrNull {
                    it.getString(null, "iso") == isoCode
                }?.also { currency ->
                    spinnerCurrency.editor.setText(getCurrencyName(currency))
                    selectedCurrencyId = currency.getInteger(null, "id")
                }
            }
            it.getString(null, "address")?.also {
                editorAddress.setText(it)
            }
            it.getString(null, "description")?.also {
                editorDescription.setText(it)
            }
            it.getString(null, "icon_image")?.also {
                logoSelector.setImage(it)
            }
            it.getString(null, "logo_image")?.also {
                imageSelector.setImage(it)
            }

            // Unlike the other reads, this one passes 0 as the default rather than null.
            it.getInteger(0, "rewardAutoApproveDays")?.also {
                spinnerLoyaltyAccrual.text = DialogLoyaltyAccrualSelector.States.getResultString(it)
                selectedLoyaltyAccrual = it
            }
            it.getBoolean(null, "isAllowKicks")?.also {
                kicksSwitch.isChecked = it
            }
            // The server flag means closed, so the switch is set to its inverse. isFirstSetup is
            // still true here, so no warning dialog appears.
            it.getBoolean(null, "is_closed")?.also {
                storeSwitch.isChecked = !it
            }
        }
        isFirstSetup = false
    }

    /**
     * While locked, this shows the save prompt and returns true to stop leaving. Yes runs
     * sendForm, which goes back only after a successful save. No unlocks and requests back again,
     * and that second call returns false.
     */
    override fun isBlockBack(): Boolean {
        if (isLockBack)
            DialogMessage.show(
                context,
                getStr("warning"),
                getStr("save_changes_question"),
                true,
                getStr("yes").uppercase(),
                {
                    sendForm()
                },
                getStr("no").uppercase()
            ) {
                isLockBack = false
                EventsUtils.Event(Events.requestBack)
            }
        return isLockBack
    }

    private fun showDialogCurrency() {
        // Stores the chosen id and shows the display name rendered at size 16 in black.
        CoreApi.showDialogRequestCurrencyV2(context) {
            selectedCurrencyId = it.getInteger(null, "id")
            spinnerCurrency.editor.setText(
                getCurrencyDisplayName(
                    it,
                    16,
                    Color.BLACK
                )
            )
        }
    }

    private fun showDialogLoyaltyAccrual() {
        // Opens on the current selection, or on 0 when none is set. The callback updates the
        // spinner text and the stored value.
        val dialog = DialogLoyaltyAccrualSelector(context, selectedLoyaltyAccrual ?: 0)
        dialog.setTitle(getStr("loyalty_accrual"))
        dialog.callback = { state, dString ->
            spinnerLoyaltyAccrual.editor.setText(dString)
            selectedLoyaltyAccrual = state
        }
        dialog.show()
    }
}

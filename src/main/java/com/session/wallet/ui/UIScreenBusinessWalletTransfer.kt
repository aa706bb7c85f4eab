/*
 * Moves money between two store accounts in one currency. On creation it requests balances, tags
 * each store entry for list rendering, and then preselects a write-off source through setupForm.
 * Choosing a source fixes the currency and replaces the receiver with a matching candidate. The
 * Continue button stays disabled until the amount is positive and a source, a receiver and a
 * currency are all set. Continue asks for confirmation, sends the transfer request and shows a
 * success dialog, and closing that dialog sends a back event.
 */
package com.session.wallet.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Keep

import com.session.core.Events
import com.session.core.sendEvent
import com.session.core.components.setRequest
import com.session.core.dialog.DialogArrayList
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.DialogWidth
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.addTextWatcher
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.click
import com.session.core.extensions.currencySymbol
import com.session.core.extensions.getStr
import com.session.core.interfaces.getApi
import com.session.core.ui.UIEditor
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.utils.FormatHelper
import com.session.core.utils.PaintsSessia
import com.session.wallet.ui.items.UIItemWalletTransfer
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.FormHashCalculator
import com.garraria.shorts.LPL
import com.garraria.shorts.LPR
import com.garraria.updater.DataResultDynamic.DataItemDynamic
import com.garraria.updater.ListVisualizer

@Keep
class UIScreenBusinessWalletTransfer(context: Context, private val storeId: Int? = null, private val currencyId: Int? = null) :
    BaseScreen(context) {

    /**
     * Both currency fields are copied from the chosen write-off item. They decide which receiver
     * entries getCreditToList returns and which currency the transfer request carries.
     */
    private var selectedCurrencyId: Int? = null
    private var selectedCurrencyShowCode: String? = null
    /**
     * writeOff and creditTo hold each store's "id" field, not the computed item id that is set in
     * init.
     */
    private var writeOff: Int? = null
    private var creditTo: Int? = null
    /**
     * These titles also act as keys: openShopSelectorDialog compares the title string to choose
     * both the options and the click handling.
     */
    private val writeOffTitleConst: String = getStr("write_off_from_the_store_account")
    private val creditToTitleConst: String = getStr("credit_to_the_store_account")
    /**
     * Stays null until the balances request returns, so the selector dialogs do nothing before
     * then.
     */
    private var dataStores: List<DataItemDynamic>? = null
    private val writeOffSelector = UIItemWalletTransfer(context).apply {
        isArrow = true
        click { openShopSelectorDialog(writeOffTitleConst) }
    }
    private val creditToSelector = UIItemWalletTransfer(context).apply {
        isArrow = true
        click { openShopSelectorDialog(creditToTitleConst) }
    }
    @SuppressLint("ResourceType")
    private val amountEditor = UIEditor(context).apply {
        // A fixed id is required so that currencySymbol can align to this editor's baseline inside
        // the RelativeLayout.
        id = 100
        setupTheme(UIEditor.Theme.TITLEHINTACCENT)
        hintText = getStr("market_product_sum")
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        filters = arrayOf(FormatHelper.DecimalDigitsInputFilter(12, 5))
        // Every edit re-runs validateButton, so the button follows the typed amount.
        addTextWatcher({ validateButton() })
        setNextAction()
    }
    private val currencySymbol = TextView(context)
    private val button = getUIButton(this).apply {
        isEnabled = false
        text = getStr("continue_")
        click {
            // Blank or unparsable text becomes 0.0, which the guard below rejects.
            val value =
                amountEditor.text.toString().trim().toDoubleOrNull() ?: 0.0
            // This guard repeats validateButton's check. Writing !(value > 0.0) rejects zero,
            // negative values and NaN alike.
            if (writeOff == null || creditTo == null || !(value > 0.0)) return@click
            val symbol = selectedCurrencyShowCode
            val confirmText =
                CharsStyler.create()
                    .appendPriceText(value, symbol, 17, 0xFF9266E4.toInt()).get()
            DialogMessage.showAreUSureDialog(
                context,
                getStr("button_transfer_to_partner_title"),
                confirmText
            ) {
                // Runs only after the user accepts the confirmation. The amount was captured when
                // Continue was pressed, but the store and currency ids are read at this point.
                showProgress(
                    getApi()
                        .marketApi.getTransfer(),
                    getApi().marketApi.transferArgs(
                        writeOff!!,
                        creditTo!!,
                        selectedCurrencyId!!,
                        value,
                    )
                ) {
                    val dialog = DialogMessage.show(
                        context,
                        getStr("dialog_success_title"),
                        getStr("dialog_budget_transfer_success_message")
                    )
                    dialog.setImageResource("baba_prazdnik_webp")
                    dialog.setCloseCallback {
                        // Closing the success dialog sends a back request, which leaves this
                        // screen.
                        Events.requestBack.sendEvent()
                    }
                }
            }
        }
    }

    init {
        setBackgroundColor(Color.WHITE)
        // Without a currencyId, the request passes a fixed default of 3.
        setRequest(getApi().marketApi.getBalances(), Args(null, currencyId ?: 3)) {
            // The subtype makes ListVisualizer render each entry with UIItemWalletTransfer. The id
            // is replaced with a value computed from both the store id and the currency id.
            dataStores = UIScreenBusinessWallet.getListOfStores(it).onEach { shop ->
                shop.subtype = SubtypeItemWalletTransfer
                shop.id = FormHashCalculator.Get(shop.getInteger(null, "id"), shop.getInteger(null, "currencyId"))
            }
            // Preselection can only happen once the store data exists.
            setupForm()
        }
        getUILinear(this).apply {
            addView(createTitleView(writeOffTitleConst))
            addView(writeOffSelector, LPL.createMW().margins(Dimens.d8, 0, Dimens.d8).get())
            addView(createTitleView(creditToTitleConst))
            addView(creditToSelector, LPL.createMW().margins(Dimens.d8, 0, Dimens.d8).get())
            addView(RelativeLayout(context).apply {
                addView(
                    amountEditor, LPR.createMW().margins(Dimens.d16, Dimens.d16, Dimens.d16).get()
                )
                addView(
                    currencySymbol, LPR.createWrap().alignBase(amountEditor.id).right().marginRight(Dimens.d24).get()
                )
            }, LPL.createMW().get())
        }
    }
    private fun getCreditToList() : List<DataItemDynamic>? {
        return dataStores
            ?.filter { currency ->
                val id = currency.getInteger(null, "id")
                !currency.getBoolean(false, "isClosed") && id != null && id != writeOff
            }
            ?.distinctBy { currency -> currency.getInteger(null, "id") }
            ?.map { wallet ->
                dataStores?.find { shopId ->
                    shopId.getInteger(null, "id") == wallet.getInteger(null, "id")
                            && shopId.getInteger(null, "currencyId") == selectedCurrencyId
                }
                    ?: DataItemDynamic().apply {
                        // The synthetic entry reuses the computed id of the store's first matching
                        // entry, which belongs to a different currency.
                        id = wallet.id
                        subtype = SubtypeItemWalletTransfer
                        setInteger(wallet.getInteger(null, "id"), "id")
                        setInteger(selectedCurrencyId, "currencyId")
                        setString(selectedCurrencyShowCode, "currencyShowCode")
                        setString(wallet.getString(null, "name"), "name")
                        setDouble(0.0, "balanceAmount")
                    }
            }
            ?.sortedByDescending { it.getDouble(0.0, "balanceAmount") }

    }
    private fun openShopSelectorDialog(title: String) {
        val options: List<DataItemDynamic>? =
            when (title) {
                // Write-off options are entries with a nonzero balance. Closed stores are not
                // filtered out here.
                writeOffTitleConst -> dataStores
                    ?.filter { currency -> (currency.getDouble(0.0, "balanceAmount") != 0.0) }
                else -> getCreditToList()
            }
        // Null means the balances have not loaded yet.
        if (options == null) return
        val select = DialogArrayList(context).apply {
            setWidthStyle(DialogWidth.Medium)
            setTitle(title)
            setData(
                options, (Dimens.d50 * 8 + Dimens.d40).coerceAtMost(Dimens.d50 * options.size)
            )
            setOnItemClick { _, _, data ->
                (data as? DataItemDynamic)?.let { item ->
                    when (title) {
                        writeOffTitleConst -> {
                            setSelectorsByWriteOffItem(item)
                        }
                        creditToTitleConst -> {
                            setCreditToSelector(item)
                        }
                    }
                }
                // The dialog closes after any click, even when the clicked data is not a
                // DataItemDynamic.
                hide()
            }
        }
        select.show()
    }
    private fun setCreditToSelector(item: DataItemDynamic) {
        creditToSelector.setData(0, item)
        // Setting creditTo and then validating keeps the button state in step with the selection.
        creditTo = item.getInteger(null, "id")
        validateButton()
    }
    private fun setSelectorsByWriteOffItem(item: DataItemDynamic) {
        writeOffSelector.setData(0, item)
        writeOff = item.getInteger(null, "id")
        selectedCurrencyId = item.getInteger(null, "currencyId")
        selectedCurrencyShowCode = item.getString(null, "currencyShowCode")
        // The "" default means a missing show code is still passed to currencySymbol instead of
        // leaving the text null.
        currencySymbol.text = item.getString("", "currencyShowCode")
            ?.currencySymbol(20, 0xFF9266E4.toInt())
        // Picking a new write-off source replaces the receiver with the first candidate, so it
        // matches the new currency and differs from the source; with no candidate it is cleared.
        getCreditToList()
            ?.firstOrNull()
            ?.let { setCreditToSelector(it) } ?: run { creditTo = null }
        // Also needed when no candidate exists, because then setCreditToSelector never runs to
        // revalidate.
        validateButton()
    }
    private fun setupForm() {
        val stores = dataStores ?: return
        // A store is targeted only when both storeId and currencyId are given. If that pair is not
        // found, nothing is preselected. Otherwise the first entry is used.
        val targetItem = if (storeId != null && currencyId != null) {
            stores.find { it.getInteger(null, "id") == storeId && it.getInteger(null, "currencyId") == currencyId }
        } else {
            stores.firstOrNull()
        }
        targetItem?.let { item ->
            val isClosed = item.getBoolean(false, "isClosed")
            val balance = item.getDouble(0.0, "balanceAmount")
            // A closed store gets its whole balance prefilled as the amount
            if (isClosed && balance > 0.0) {
                // The balance is written with Double.toString, for example 1250.5 becomes
                // "1250.5".
                amountEditor.setText(balance.toString())
            }
            setSelectorsByWriteOffItem(item)
        }
        // Runs even when no item was chosen, so the button reflects the empty form.
        validateButton()
    }
    private fun createTitleView(text: String): TextView {
        return TextView(context).apply {
            PaintsSessia.SetAccent(this, 13)
            layoutParams = LPL.createWrap().margins(Dimens.d24, Dimens.d16, 0, 0).get()
            setText(text)
        }
    }
    private fun validateButton() {
        val hasAmount = amountEditor.text.toString().trim().toDoubleOrNull()
            ?.let { value -> value > 0.0 } ?: false
        // selectedCurrencyId is checked here but not in the click guard.
        button.isEnabled = hasAmount && (writeOff != null) && (creditTo != null) && (selectedCurrencyId != null)
    }
    /**
     * The store-specific path is used only when storeId and currencyId are given.
     */
    override fun getInAppUrl(): String = storeId?.takeIf { currencyId != null }?.let { "/business/wallet/${it}/transfer/${currencyId}" } ?: "/business/wallet/transfer"

    /**
     * Uses the same text as the confirmation dialog's title.
     */
    override fun getTitle(): CharSequence? = getStr("button_transfer_to_partner_title")

    companion object {
        // Ties store entries to their row renderer. The companion's init registers it when the
        // class is initialised, before any list built from this subtype is shown.
        const val SubtypeItemWalletTransfer = "SubtypeItemWalletTransfer"
        init {
            ListVisualizer.Register(SubtypeItemWalletTransfer, ::UIItemWalletTransfer)
        }
    }
}

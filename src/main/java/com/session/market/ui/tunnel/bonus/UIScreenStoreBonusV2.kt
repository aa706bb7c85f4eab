/*
 * Builds the bonus-payment step of the market checkout. The user picks how bonuses pay for the
 * order: from the wallet, from the payout balance, or through one combined kicks option. They can
 * also pick a buyer account and a pay date. On creation the screen loads payout options, paired
 * with an agreement list when the market has a companyId, and opens a signing screen if an
 * agreement is unsigned. Every loaded or changed value goes through onSetValue, which rebuilds the
 * list and then fetches the resulting sums. The button passes those sums and the pay date to
 * UIScreenStoreSummary.
 */
package com.session.market.ui.tunnel.bonus

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import com.session.core.AppType
import com.session.core.Events
import com.session.core.sendEvent
import com.session.core.toContent
import com.session.core.components.setRequest
import com.session.core.data.DataItemCheck
import com.session.core.dialog.DialogQueryableRequest
import com.session.core.dialog.DialogSelector
import com.session.core.dialog.DialogMessage
import com.session.core.dialog.showProgress
import com.session.core.extensions.Args
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.click
import com.session.core.extensions.str
import com.session.core.interfaces.IMarketHelper
import com.session.core.interfaces.IRegistrationHelper
import com.session.core.interfaces.loyaltyFormHelperOpt
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.UIBaseNavShell
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.core.utils.ResponceUtil
import com.session.core.utils.Tags
import com.session.market.BasketHelper
import com.session.market.api.RequestFilterAccountsForSales
import com.session.market.api.RequestMarketAddress
import com.session.market.api.RequestMarketPostNewOrder
import com.session.market.api.RequestPayoutMarketOptions
import com.session.market.data.DataItemMarketPayDateSelector
import com.session.market.data.DataItemMarketUserSelector
import com.session.market.ui.tunnel.summary.UIScreenStoreSummary
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.modules.Helpers
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.PairRequest
import com.garraria.updater.Request
import com.garraria.updater.int
import java.util.Locale

/**
 * market must carry the market's "id". Its optional "companyId" decides whether agreements are
 * loaded alongside the payout options.
 */
@SuppressLint("ViewConstructor")
class UIScreenStoreBonusV2(context: Context, val market: DataResultDynamic) : BaseScreen(context) {

    companion object {
        /**
         * Action key that list rows can fire to drop the chosen buyer account. It is handled by
         * the listener registered in init.
         */
        const val ActionClearBuyerAccount = "UIScreenStoreBonus_ActionClearBuyerAccount"
    }

    /**
     * A missing "id" falls back to 0, and the basket helper is looked up by that same id.
     */
    private val marketId = market.getInteger(null, "id") ?: 0
    private val basketHelper = BasketHelper.instance(marketId)
    private val listView = getUIRecycle()
    /**
     * Sent with every amount request and to the summary screen. setList overwrites it when
     * payDates has exactly one entry or none.
     */
    var payDate: String? = null
    private val uiButton = getUIButton().apply {
        text = "select".str
        click {
            // Both sums null means the last amount request returned nothing positive to spend from
            // bonuses, so the summary opens without a warning.
            if (sumByWallets == null && sumByPayout == null) {
                toContent(UIScreenStoreSummary(context, market, sumByWallets, sumByPayout, payDate))
            } else {
                val account = RequestMarketAddress.cacheData.buyerAccount
                if (account != null) {
                    // The warning text is split on "%@" into up to three parts. For "A %@ B %@ C",
                    // the result is "A " + bold name and member id + " B " + method names + " C".
                    val txt = "market_buyer_id_warning_text".str.split("%@")
                    val text = CharsStyler.create()
                        .append(txt[0])
                    txt.getOrNull(1)?.let {
                        text.appendBold(account.getString("", "fio"))
                        text.appendBold(" ${account.getString("", "member_id")}")
                        text.append(it)
                    }
                    var method = ""
                    // The elvis operator binds tighter than the comparison, so a null wallet sum
                    // is compared as 0.
                    if (sumByWallets ?: .0 > .0) {
                        method += "market_account_wallet_text".str
                    }
                    // The ", " separator is added only when the wallet was already named and a
                    // payout sum exists. Stored sums are always positive, so a non-null payout
                    // always passes the > 0 test.
                    if (sumByPayout?.also { if (method.isNotEmpty()) method += ", " }?.let { it > .0 } == true) {
                        method += "market_account_payout_text".str
                    }
                    txt.getOrNull(2)?.let {
                        text.append(method)
                        text.append(it)
                    }
                    // Only OK continues to the summary; Cancel just closes the dialog.
                    DialogMessage.show(context, "warning".str, text.get(), false, "ok".str.uppercase(Locale.getDefault()), {
                        toContent(UIScreenStoreSummary(context, market, sumByWallets, sumByPayout, payDate))
                    }, "cancel".str.uppercase(Locale.getDefault())) { }
                } else toContent(UIScreenStoreSummary(context, market, sumByWallets, sumByPayout, payDate))
            }
        }
    }
    /**
     * Set only by requestAmounts, and set to null when the server returns zero or less. A missing
     * key leaves the previous value in place.
     */
    private var sumByWallets: Double? = null
    private var sumByPayout: Double? = null

    init {
        // Each new screen starts with no buyer account in the shared address cache.
        RequestMarketAddress.cacheData.buyerAccount = null

        listView.apply {
            isEnabled = false
            setOnItemClick { view, type, data ->
                (data as? DataItemCheck)?.let { check ->
                    check.value = !check.value
                    // The check flips before the request returns. If the request fails, the flip
                    // is undone and the list is rebuilt with the old state.
                    requestAmounts({
                        setList()
                    }, {
                        check.value = !check.value
                        setList()
                    })
                }
                (data as? DataItemMarketPayDateSelector)?.apply {
                    // Picking a date stores it and reruns onSetValue, so the amounts are requested
                    // again for the new date.
                    val method = DialogSelector(context)
                    method.setData("screen_store_bonus_item_pay_date_spinner_dialog_title".str, list.toList()) {
                        payDate = list[it]
                        onSetValue(cachedValue)
                    }
                    method.show()
                }

                // The buyer selector only reacts when the same tag that makes setList show it is
                // on.
                if (Tags.TAG_MARKET_CAN_SET_BUYER_ACCOUNT.get() && data is DataItemMarketUserSelector) {
                    if (AppType.BUSINESS.isCurrent) {
                        // In the business app, the loyalty search dialog supplies the account. Its
                        // id is copied into "user_id" before it is stored as the buyer.
                        loyaltyFormHelperOpt?.showSearchUserDialog(context) { view, doProcess, item ->
                            item.setInteger(item.int("id"), "user_id")
                            RequestMarketAddress.cacheData.buyerAccount = item
                            onSetValue(cachedValue)
                        }
                    } else
                        DialogQueryableRequest(context, RequestFilterAccountsForSales, Request.EmptyArgs, {
                            (it as? DataResultDynamic)?.also {
                                RequestMarketAddress.cacheData.buyerAccount = it
                                onSetValue(cachedValue)
                            }
                        }).apply {
                            // The search dialog needs at least one typed character, and it closes
                            // only through its close button.
                            minimumLength = 1
                            setTitle("market_buyer_account_title".str)
                            editSearch.hintText = "dialog_screen_store_bonus_queryable_request_hint".str
                            addCloseButton().click {
                                hide()
                            }
                            setLockBack(true)
                            show()
                        }
                }
            }
            // Clears the buyer account and rebuilds the list and amounts from the last loaded
            // options.
            setActionListener(ActionClearBuyerAccount) { view, type, data ->
                RequestMarketAddress.cacheData.buyerAccount = null
                onSetValue(cachedValue)
            }
        }

        val companyId = market.getInteger(null, "companyId")
        // Without a companyId, only payout options are loaded and no agreement check happens.
        if (companyId ==  null) {
            setRequest(RequestPayoutMarketOptions, Args(market.getInteger(0, "id")), {
                onSetValue(it)
            })
        }
        else {
            // The double-bang throws if no registration helper is registered.
            val helper: IRegistrationHelper = Helpers.get<IRegistrationHelper>()!!
            // Both requests run as a pair. data1 holds the payout options and data2 the agreement
            // list.
            setRequest(PairRequest("RequestUIScreenStoreBonusV2", RequestPayoutMarketOptions, helper.agreementRequest),
                Args(Args(market.getInteger(0, "id")), Args(companyId)), {
                    // the first agreement that is not signed yet, if any
                    val signable = it.data2!!.searchItem("items") { item, _ ->
                        !item.getBoolean(true, "signed")
                    }
                    // Items with no "signed" field count as signed, because getBoolean defaults to
                    // true here. When an unsigned one exists, the signing screen opens, and its
                    // callback sends requestBack.
                    if (signable != null) {
                        toContent(helper.createScreenAgreementSign(context, signable) {
                            sendEvent(Events.requestBack)
                        })
                    } else {
                        onSetValue(it.data1!!)
                    }
                }).setEveryAttachFirst(true)
        }
    }

    override fun getTitle(): CharSequence {
        return "market_additional_title".str
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        return null
    }

    /**
     * Read by setList and by every click handler, so none of them may run before the first
     * onSetValue.
     */
    lateinit var cachedValue: DataResultDynamic
    fun onSetValue(it: DataResultDynamic) {
        cachedValue = it
        setList()
        // The list is built twice: at once using the old sums, and again when the new sums arrive.
        requestAmounts({ setList() })
    }

    /**
     * With isChecked false, the row is found whatever its state. With true, only a ticked row with
     * that id is returned.
     */
    private fun findCheck(id: Int, isChecked: Boolean): DataItemCheck? {
        return listView.adapter.firstOrNull {
            it is DataItemCheck && it.id == id &&
                    (!isChecked || it.value == true)
        } as? DataItemCheck
    }

    /**
     * The kicks row (id 3) fills both slots with its available amount. For example, a tag of 40.0
     * gives (40.0, 40.0), so both payment flags are sent as true. Otherwise the first slot comes
     * from the wallet row (id 1) and the second from the payout row (id 2), and each is null when
     * unticked.
     */
    private fun getPaymentBy(): Pair<Double?, Double?> {
        val checkKicks = findCheck(3, true)
        var paymentKicks: Double? = checkKicks?.tag as? Double
        var paymentSum = paymentKicks
        if (paymentSum == null) {
            paymentSum = findCheck(1, true)?.tag as? Double // by wallet
            paymentKicks = findCheck(2, true)?.tag as? Double // by payout
        }
        return Pair(paymentSum, paymentKicks)
    }

    private fun requestAmounts(callback: () -> Unit, onError: () -> Unit = {}) {
        val paymentBy = getPaymentBy()
        // Arguments in order: market id, delivery method id, an empty string, the wallet flag, the
        // payout flag, 0, and the pay date.
        showProgress(RequestMarketPostNewOrder, Request.Args(
            marketId,
            RequestMarketAddress.cacheData.deliveryMethod?.getInteger(null, "id"),
            "",
            paymentBy.first != null, paymentBy.second != null,
            0,
            payDate
        )) {
            it.getDouble(null, "sum_by_wallets")?.toDouble()?.let { sumByWallets = if (it > .0) it else null }
            it.getDouble(null, "sum_by_payout")?.toDouble()?.let { sumByPayout = if (it > .0) it else null }
            callback()
        }.setOnError {
            onError()
            // A missing code counts as 0. Only 4xx responses show a dialog; other errors just run
            // onError.
            val code = (it?.data as? DataResultDynamic)?.code_raw ?: 0
            if (code in 400..499)
                DialogMessage.show(context, "warning".str, ResponceUtil.GetError(it), false, "ok".str.uppercase(Locale.getDefault())) {
                    // Confirming the dialog sends requestBack aimed at the IScreenStore class.
                    sendEvent(Events.requestBack, IMarketHelper.IScreenStore::class.java)
                }
            true
        }
    }

    fun setList() {
        val items = ArrayList<Any>()
        items.add(DataItemSpace(Dimens.d10))
        // Each wallet adds its free amount times its rate, where rate defaults to 1. For example,
        // amount 100, locked_funds 20, basket_use 10 and rate 0.5 add 35.
        var bonusExists = .0
        basketHelper.walletBonus?.forEach {
            it as DataResultDynamic.DataItemDynamic
            val rate = it.getDouble(1.0, "rate_to_store_currency").toDouble()
            bonusExists += (it.getDouble(.0, "amount").toDouble() - it.getDouble(.0, "locked_funds").toDouble() - it.getDouble(.0, "basket_use").toDouble()) * rate
        }
        // Both values default to 0 when absent. A zero rate_to_kicks selects the separate wallet
        // and payout rows.
        val canPayout = cachedValue.getDouble(.0, "canPayout").toDouble()
        val bonusExist = cachedValue.getDouble(.0, "rate_to_kicks").toDouble()
        val sumUses = bonusExists + canPayout
        // When MLM_MENU is off and a kicks rate exists, a single combined row replaces the wallet
        // and payout rows.
        if (!Tags.TAG_MLM_MENU.get() && bonusExist > .0) {
            // Amounts below one hundredth are treated as nothing to offer.
            if (sumUses >= .01) {
                // The adapter is replaced at the end of setList, so each row's ticked state is
                // read back from the old adapter first.
                val existCk = findCheck(3, false)
                val spliting = CharsStyler.create()
                    .appendWithSize("pay_with_kicks".str, 16)
                // This is the amount the order actually uses. For example, 12.5 with rate_to_kicks
                // 2 is shown as 12.5 in the market currency and 25 KICKS.
                val inOrder = (sumByWallets ?: .0) + (sumByPayout ?: .0)
                if (inOrder >= .01) {
                    spliting.append("\n")
                        .appendPriceText(inOrder, market.getString("", "currency"), 18, Color.BLACK)
                        .append(" (", 18, Color.BLACK)
                        .appendPriceText(inOrder * bonusExist, "KICKS", 18, Color.BLACK)
                        .append(")", 18, Color.BLACK)
                }
                spliting
                    .append("\n")
                    .append("market_bonus_available".str + " ", 14, 0xFF999999.toInt())
                    .appendPriceText(sumUses, market.getString("", "currency"), 14, 0xFF999999.toInt())
                    .append(" (", 14, 0xFF999999.toInt())
                    .appendPriceText(sumUses * bonusExist, "KICKS", 14, 0xFF999999.toInt())
                    .append(")", 14, 0xFF999999.toInt())
                // The tag holds the available amount, and getPaymentBy reads it back to build the
                // request flags.
                items.add(
                    DataItemCheck(3, spliting.get(), existCk?.value ?: false)
                        .also { it.tag = sumUses }
                )
            }
        } else {
            if (bonusExists >= .01) {
                val existCk = findCheck(1, false)
                val spliting = CharsStyler.create()
                    .appendWithSize("market_bonus_payment_by_wallet".str, 16)
                if (sumByWallets != null) {
                    spliting.append("\n")
                        .appendPriceText(sumByWallets!!, market.getString("", "currency"), 18, Color.BLACK)
                }
                spliting
                    .append("\n")
                    .append("market_bonus_available".str + " ", 14, 0xFF999999.toInt())
                    .appendPriceText(bonusExists, market.getString("", "currency"), 14, 0xFF999999.toInt())
                // The wallet row starts ticked, while the kicks and payout rows start unticked.
                items.add(
                    DataItemCheck(1, spliting.get(), existCk?.value ?: true)
                        .also { it.tag = bonusExists }
                )
            }
            if (canPayout >= .01) {
                val existCk = findCheck(2, false)
                // The payout currency comes from the loaded options and falls back to the market
                // currency.
                val currency = cachedValue.getString(market.getString("", "currency"), "currency")
                val spliting = CharsStyler.create()
                    .appendWithSize("market_bonus_payment_by_payout".str, 16)
                if (sumByPayout != null) {
                    spliting.append("\n")
                        .appendPriceText(sumByPayout!!, currency, 18, Color.BLACK)
                }
                spliting
                    .append("\n")
                    .append("market_bonus_available".str + " ", 14, 0xFF999999.toInt())
                    .appendPriceText(canPayout, currency, 14, 0xFF999999.toInt())
                items.add(
                    DataItemCheck(2, spliting.get(), existCk?.value ?: false)
                        .also { it.tag = canPayout }
                )
            }
        }
        if (Tags.TAG_MARKET_CAN_SET_BUYER_ACCOUNT.get()) {
            // The spacer is added only when a payment row already follows the leading spacer.
            if (items.size > 1)
                items.add(DataItemSpace(Dimens.d5))
            items.add(DataItemMarketUserSelector().apply {
                account = RequestMarketAddress.cacheData.buyerAccount
            })
        }

        // When payDates is null, payDate keeps its current value.
        basketHelper.payDates?.also {
            when {
                it.size > 1 -> {
                    items.add(DataItemSpace(Dimens.d5))
                    // A payDate that is not in the list gives index -1.
                    items.add(DataItemMarketPayDateSelector(it.indexOf(payDate), ArrayList(it)))
                }
                it.size == 1 -> {
                    payDate = it[0]
                }
                else -> {
                    payDate = null
                }
            }
        }

        listView.adapter = items
        // A list holding only the leading spacer has nothing to choose, so the screen jumps
        // straight to the summary with no sums. The tag is set first, so later rebuilds do not
        // jump again.
        if (items.size == 1 && tag != UIBaseNavShell.IgnoreStack) {
            tag = UIBaseNavShell.IgnoreStack
            toContent(UIScreenStoreSummary(context, market, null, null, payDate))
        }
    }
}

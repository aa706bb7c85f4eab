/*
 * Builds the bill once, at construction, from the basket's lines, the cached delivery method and
 * the bonus sums. It shows the bill in a disabled list with the store's phone and the comment row.
 * The total starts from the basket's sum, adds delivery, takes off the wallet and payout sums and
 * is shown no lower than zero. The button sends the order with the cached delivery id, the trimmed
 * comment, flags for which bonus sums were given and payDate. It then either clears the basket and
 * confirms, or opens the payment URL.
 */
package com.session.market.ui.tunnel.summary

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import com.session.core.Urls
import com.session.core.dialog.showProgress
import com.session.core.extensions.click
import com.session.core.extensions.createPriceText
import com.session.core.extensions.getStr
import com.session.core.interfaces.IMarketHelper
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.market.BasketHelper
import com.session.market.api.RequestMarketAddress
import com.session.market.api.RequestMarketPostNewOrder
import com.session.market.data.DataItemPhoneNumber
import com.session.market.data.DataItemStoreSummaryComment
import com.session.market.data.DataMarketBillTextPair
import com.session.market.dialog.DialogBuyOk
import com.garraria.Dimens
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

/**
 * The last step of an order: the bill (goods, delivery, what bonus pays, the total), the store's
 * phone and the buyer's comment; the button makes the order.
 */
@SuppressLint("ViewConstructor")
class UIScreenStoreSummary(
    context: Context,
    private val market: DataResultDynamic,
    private val sumByWallets: Double?,
    private val sumByPayout: Double?,
    private val payDate: String?
) : BaseScreen(context) {

    companion object {
        /** Side margin of the rows of the bill. */
        @JvmField
        val sideMargin = Dimens.d16
    }

    private val marketId = market.getInteger(0, "id")
    private val basket = BasketHelper.instance(marketId)
    private val comment = DataItemStoreSummaryComment()
    private val listView = getUIRecycle().apply { isEnabled = false }

    init {
        setBackgroundColor(Color.WHITE)
        val currency = market.getString(null, "currency")
        val items = ArrayList<Any>()
        items.add(DataItemSpace(Dimens.d10))
        // The lines are copied under the basket's lock, so the bill works on one fixed list.
        val lines = synchronized(basket) { basket.itemList.toList() }
        // getSum() is used when it gives a value. Otherwise each line's cost times count is
        // summed, e.g. 2 × 150 and 1 × 50 give 350.
        var total = basket.getSum() ?: lines.sumOf { it.cost * it.count }
        for (item in lines) {
            items.add(DataMarketBillTextPair("${item.name} × ${item.count}", createPriceText(item.cost * item.count, currency)))
        }
        // With no cached delivery method there is no delivery line. A missing cost leaves the
        // amount empty and adds 0.
        RequestMarketAddress.cacheData?.deliveryMethod?.let { delivery ->
            val cost = delivery.getDouble(null, "cost")
            items.add(DataMarketBillTextPair(delivery.getString("", "delivery_type", "name"), cost?.let { createPriceText(it, currency) }))
            total += cost ?: .0
        }
        // Bonus sums are shown negated and taken off, e.g. 350 + 100 delivery − 200 wallet gives
        // 250.
        sumByWallets?.let {
            items.add(DataMarketBillTextPair(getStr("market_bonus_payment_by_wallet"), createPriceText(-it, currency)))
            total -= it
        }
        sumByPayout?.let {
            items.add(DataMarketBillTextPair(getStr("market_bonus_payment_by_payout"), createPriceText(-it, currency)))
            total -= it
        }
        payDate?.let { items.add(DataMarketBillTextPair(getStr("market_pay_date"), it)) }
        // maxOf keeps the shown total at 0 or more, e.g. 250 − 400 payout shows 0. The total is
        // drawn at size 18 in black.
        items.add(DataMarketBillTextPair(getStr("market_total"), createPriceText(maxOf(total, .0), currency, 18, Color.BLACK)))
        // A missing or blank phone adds neither the space nor the phone row.
        market.getString(null, "phone")?.takeIf { it.isNotBlank() }?.let {
            items.add(DataItemSpace(Dimens.d10))
            items.add(DataItemPhoneNumber(it, it))
        }
        items.add(DataItemSpace(Dimens.d10))
        items.add(comment)
        listView.adapter = items

        getUIButton().apply {
            setText(getStr("market_buy_button"))
            click { order() }
        }
    }

    private fun order() {
        // The delivery id is read from the cache again at tap time. The two booleans only say
        // whether each bonus sum was given.
        showProgress(RequestMarketPostNewOrder, Request.Args(
            marketId,
            RequestMarketAddress.cacheData?.deliveryMethod?.getInteger(null, "id"),
            comment.comment.trim(),
            sumByWallets != null, sumByPayout != null,
            1,
            payDate
        )) {
            // Only the purchased status clears the basket and shows the success dialog. Any other
            // status opens payment_url when present, else nothing follows.
            if (it.getInteger(0, "payment_status") == RequestMarketPostNewOrder.statusPurchased) {
                basket.Clean()
                DialogBuyOk(context, true, IMarketHelper.IScreenStore::class.java, it).show()
            } else {
                // an order still to be paid goes on to the payment page
                it.getString(null, "payment_url")?.let { url -> Urls.runAnyUrl(context, url) }
            }
        }
    }

    override fun getTitle(): CharSequence = getStr("market_summary_title")

    override fun getInAppUrl(): String = "/shop/$marketId/summary"
}

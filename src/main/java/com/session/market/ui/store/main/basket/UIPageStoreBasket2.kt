/*
 * Lists one store's basket lines with their amounts and a total, and its button starts the order.
 * The lines come from the BasketHelper shared for the store id. setList rebuilds the list on
 * creation, on new store data, on attach and after each successful RequestMarketBasketSync, so the
 * page follows the server's basket. The button first reloads RequestMarketAddress behind a
 * progress dialog, then picks the next screen by inOffice.
 */
package com.session.market.ui.store.main.basket

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import com.session.core.data.DataItemNoDataFix
import com.session.core.dialog.showProgress
import com.session.core.extensions.click
import com.session.core.extensions.createPriceText
import com.session.core.extensions.getStr
import com.session.core.toContent
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.market.BasketHelper
import com.session.market.api.RequestMarketAddress
import com.session.market.api.RequestMarketBasketSync
import com.session.market.data.DataMarketBillTextPair
import com.session.market.ui.store.main.IStoreScreenHost
import com.session.market.ui.tunnel.bonus.UIScreenStoreBonusV2
import com.session.market.ui.tunnel.delivery.UIScreenStoreDeliveryMethods
import com.garraria.Dimens
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.Request

/**
 * The store's basket page: the goods put in it with their amounts and the total. Ordering goes on
 * to the delivery options when the buyer has an address, else (pick-up at the store) to the bonus
 * step.
 */
@SuppressLint("ViewConstructor")
class UIPageStoreBasket2(
    context: Context,
    private val host: IStoreScreenHost,
    private var marketData: DataResultDynamic
) : BaseScreen(context) {

    private val storeId: Int = marketData.getInteger(0, "id")
    private val basket = BasketHelper.instance(storeId)
    private val listView = getUIRecycle().apply { isEnabled = false }

    private val button = getUIButton().apply {
        setText(getStr("market_order_button"))
        click {
            // A tap on an empty basket does nothing, as well as setList disabling the button.
            if (basket.itemList.isEmpty()) return@click
            // the delivery choice is read again, so that the next steps find it
            showProgress(RequestMarketAddress, Request.EmptyArgs) { address ->
                if (address.inOffice) UIScreenStoreBonusV2(context, marketData).toContent()
                else UIScreenStoreDeliveryMethods(context, marketData).toContent()
            }
        }
    }

    init {
        setBackgroundColor(Color.WHITE)
        setList()
    }

    fun setMarketData(data: DataResultDynamic) {
        marketData = data
        setList()
    }

    private fun setList() {
        val currency = marketData.getString(null, "currency")
        val items = ArrayList<Any>()
        items.add(DataItemSpace(Dimens.d10))
        // The lines are copied under the basket's lock, which Put, Clean and setServerBasket also
        // hold while they change itemList.
        val lines = synchronized(basket) { basket.itemList.toList() }
        for (item in lines) {
            // A line's price is cost times count: cost 2.5 and count 3 give 7.5.
            items.add(DataMarketBillTextPair("${item.name} × ${item.count}", createPriceText(item.cost * item.count, currency)))
        }
        if (lines.isEmpty()) {
            items.add(DataItemNoDataFix(getStr("market_basket_empty")))
        } else {
            // The server's sum is used once a sync has set it; before that, or after Clean clears
            // it, the local sum of the lines is shown.
            val sum = basket.getSum() ?: lines.sumOf { it.cost * it.count }
            items.add(DataMarketBillTextPair(getStr("market_total"), createPriceText(sum, currency, 18, Color.BLACK)))
        }
        listView.adapter = items
        // Ordering stays off for an empty basket and while the store is in edit mode.
        button.setEnabled(lines.isNotEmpty() && !host.isEditMode)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Rebuilt on attach, since the basket may have changed while the page was away.
        setList()
    }

    override fun handle(eventId: Int, data: Any?) {
        super.handle(eventId, data)
        if (RequestMarketBasketSync.hasOKEvent(eventId)) setList()
    }

    override fun getTitle(): CharSequence = getStr("basket")

    override fun getInAppUrl(): String = "/basket/$storeId"
}

/*
 * Shows the delivery methods a market offers for the cached address and lets the user pick one
 * before moving to the bonus step. When the cached address is not an office, the screen requests
 * delivery costs for the market's id with the address's country and city ids. A custom list
 * builder turns each non-pickup option into a checkable row showing its name, price, comment and
 * day range. The button reads the checked row's stored option, writes it into
 * `RequestMarketAddress.cacheData` and opens `UIScreenStoreBonusV2`.
 */
package com.session.market.ui.tunnel.delivery

import android.content.Context
import android.graphics.Color

import com.session.core.toContent
import com.session.core.data.DataItemCheck
import com.session.core.data.DataItemNoDataFix
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.getStr
import com.session.core.extensions.click
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.getUIButton
import com.session.core.ui.shell.nav.getUIRecycle
import com.session.market.api.MarketApi
import com.session.market.api.RequestMarketAddress
import com.session.market.ui.tunnel.bonus.UIScreenStoreBonusV2
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.recycle.DataItemSpace
import com.garraria.updater.DataResultDynamic
import com.garraria.text.plurals

class UIScreenStoreDeliveryMethods(context: Context, val market: DataResultDynamic) : BaseScreen(context), IScreenGetUrl {

    /**
     * Falls back to 0 when the market has no "id"; the same value feeds the cost request and the
     * in-app URL.
     */
    private val marketId: Int = market.getInteger(null, "id") ?: 0
    private val listView = getUIRecycle()
    private val button = getUIButton().apply {
        text = getStr("select")
        click {
            // Takes the first checked row and reads the option stored in its tag. If nothing is
            // checked, the click does nothing.
            val dynamic = listView.adapter.firstOrNull { it is DataItemCheck && it.value }
                ?.let { it as DataItemCheck }?.tag as? DataResultDynamic.DataItemDynamic

            if (dynamic != null) {
                // The choice is written into the shared cache before the next screen is opened.
                RequestMarketAddress.cacheData.apply {
                    deliveryMethod = dynamic
                }
                toContent(UIScreenStoreBonusV2(context, market))
            }
        }
    }

    init {
        val cacheData = RequestMarketAddress.cacheData
        // For an office address no data source is set, so the list gets no delivery rows.
        if (!cacheData.inOffice) {
            // A missing country or city id becomes 0 in the request.
            val country = cacheData.serverData.getInteger(0, "country", "id")
            val city = cacheData.serverData.getInteger(0, "city", "id")

            listView.setHasFirstUpdate(true)
            // The option tapped is checked; its group unchecks the others, and every row is shown anew.
            listView.setOnItemClick { _, _, item ->
                (item as? DataItemCheck)?.value = true
                listView.setNextUpdateOnlyChangeAll()
                listView.refresh()
            }
            MarketApi.postDeliveryCost.apply {
                // The request's memory cache is cleared before `setData`.
                clearMemoryCache()
            }
            listView.setData(
                MarketApi.postDeliveryCost,
                *MarketApi.getPostDeliveryCostArgs(marketId, country, city)
            )
            listView.setCustomGetListFunction { request, kwargs ->
                val checkList = ArrayList<DataItemCheck>()
                // The selection is read from the rows currently shown before they are rebuilt, so
                // a refresh keeps the same option checked.
                var selectedId: Int? = listView.adapter
                    .firstOrNull { it is DataItemCheck && it.value }
                    ?.let { (it as DataItemCheck).id }
                (request.getList(*kwargs).filter { (it as? DataResultDynamic.DataItemDynamic)?.getBoolean(null, "delivery_type", "pickup") == false }.map {
                    val option = it as DataResultDynamic.DataItemDynamic
                    val text = CharsStyler.create().appendWithSize(option.getString("", "delivery_type", "name"), 15)

                    val cost = option.getDouble(null, "cost")
                    // The price is added only when "cost" exists, giving a row like "Name, price".
                    if (cost != null) {
                        text.appendWithSize(", ", 15)
                        text.appendPriceText(cost, market.getString("", "currency"), 15, Color.BLACK)
                    }

                    val comment = option.getString("", "comment")
                    if (!comment.isNullOrEmpty()) {
                        text.append("\n").appendBoldWithSize(comment, 14)
                        text.get()
                    }

                    val daySb = StringBuilder()
                    val deliveryTimeFrom = option.getInteger(null, "delivery_time_from")
                    // Traced: from 2 and to 5 gives "2-5", with the plural chosen for 5. From 3
                    // and to 3 gives "3". Only to 4 gives "4".
                    var totalDays = deliveryTimeFrom ?: 0
                    if (deliveryTimeFrom != null) {
                        daySb.append(totalDays)
                    }
                    val deliveryTimeTo = option.getInteger(null, "delivery_time_to")
                    // With no "from" and a "to" of 0, totalDays already equals 0, so no day line
                    // is shown.
                    if (deliveryTimeTo != null && totalDays != deliveryTimeTo) {
                        totalDays = deliveryTimeTo
                        if (daySb.isNotEmpty()) daySb.append("-")
                        daySb.append(deliveryTimeTo)
                    }
                    if (daySb.isNotEmpty()) {
                        // The plural form follows the upper bound of the range.
                        daySb.append(" ").append(
                            totalDays.plurals(
                                getStr("days_1x"),
                                getStr("days_2x"),
                                getStr("days_5x")
                            )
                        )
                        // The day range goes on its own line in grey at size 14.
                        text.append("\n").append(daySb.toString(), 14, 0xff999999.toInt())
                    }

                    // A missing id becomes 0 and is then compared with the saved selection.
                    val id = option.getInteger(0, "id")
                    DataItemCheck(id, text.get(), selectedId == null || selectedId == id, checkList)
                        .apply {
                            // Without a prior selection only the first option starts checked
                            selectedId = selectedId ?: -1
                            // The button reads the raw option from this tag.
                            tag = option
                            // All rows share `checkList` as their group.
                            checkList.add(this)
                        }
                }).toList().toMutableList<Any>().apply {
                    // An empty result shows a no-data row. Otherwise a spacer is put in front of
                    // the first option.
                    if (isEmpty()) {
                        add(DataItemNoDataFix())
                    } else {
                        add(0, DataItemSpace(Dimens.d10))
                    }
                }
            }
        }
    }

    /**
     * The path holds the market id, or 0 when it is missing.
     */
    override fun getInAppUrl() = "/shop/$marketId/delivery"

    override fun getTitle(): CharSequence = getStr("market_delivery_method_title")

    override fun canNavigateToInAppUrl(): Boolean = false

    override fun getIcons(): ArrayList<DataShellIcon>? = null

    override fun getInAppName(): String? = null

    override fun getInAppContent(): String? = null

    override fun handle(event: Int, value: Any?) {}
}

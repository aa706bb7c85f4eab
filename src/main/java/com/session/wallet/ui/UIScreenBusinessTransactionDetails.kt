/*
 * Shows the details of one business wallet transaction. It requests the history details for
 * objectId, keeps the returned items and turns each of them into a stack of UIItemTransactionRow
 * rows. The request callback must store dataList before it refreshes the title and builds rows,
 * because both getTitle and getDataList read that field. getDataList branches on type_id. A type
 * of 0 yields a single user row that carries a level and amount. Any other type, including a
 * missing one, yields a date row, a user row and optional sum, status, order, store and post rows
 * that open in-app URLs when tapped.
 */
package com.session.wallet.ui

import android.content.Context
import android.graphics.Color
import androidx.annotation.Keep
import com.session.core.components.setRequest
import com.session.core.extensions.Args
import com.session.core.extensions.DataPriceStyle
import com.session.core.extensions.appendPriceText
import com.session.core.extensions.getStr
import com.session.core.interfaces.api
import com.session.core.runUrl
import com.session.core.ui.shell.nav.BaseScreen
import com.session.core.ui.shell.nav.getUILinear
import com.session.core.ui.shell.nav.searchNavShell
import com.session.core.utils.DateFormats
import com.session.core.utils.ResourceHelper
import com.session.wallet.R
import com.garraria.CharsStyler
import com.garraria.Dimens
import com.garraria.DrawableUtils
import com.garraria.updater.DataResultDynamic

@Keep
class UIScreenBusinessTransactionDetails(
    context: Context,
    private val objectId: Int,
) : BaseScreen(context) {

    init {
        // Rows and title are built only inside this callback, so the screen stays empty and
        // untitled until the response is handled.
        setRequest(api.marketApi.historyDetails, Args(objectId)) {
            dataList = it.getItemsArray("object_id", null, false, "data", "{index}")
            searchNavShell()?.setupTitle()

            val uiLinear = getUILinear()
            for (data in getDataList(it)) {
                // A fresh row view is created for every ActionItem and appended in list order, so
                // the order from getDataList is the order on screen.
                val item = UIItemTransactionRow(context)
                item.setData(0, data)
                uiLinear.addView(item)
            }
        }
    }

    /**
     * Filled only by the request callback. It is lateinit, so any reader must check isInitialized
     * first, as getTitle does.
     */
    private lateinit var dataList: List<DataResultDynamic>

    override fun getTitle(): CharSequence? {
        // The title is only known once the details have been loaded
        if (!this::dataList.isInitialized) return null
        // Built from the first item only. With type_name "Payment" and another_store_name "Shop
        // A", the title is "Payment Shop A". A blank or missing store name leaves just the type
        // name, and a missing type name gives no title.
        val first = dataList.getOrNull(0) ?: return null
        val typeName = first.getString(null, "type_name") ?: return null
        val anotherStoreName = first.getString(null, "another_store_name")
        return buildString {
            append(typeName)
            if (typeName.isNotBlank() && anotherStoreName?.isBlank() == false) {
                append(" ").append(anotherStoreName)
            }
        }
    }

    override fun getInAppUrl(): String = "/business/transaction/details/$objectId"

    /**
     * Iterates the stored dataList rather than its argument. The argument is used only for the
     * response-level status_id and status, so those are the same for every item.
     */
    private fun getDataList(dynamic: DataResultDynamic): List<ActionItem> {
        // Positive amounts are shown in green, the rest in black
        fun getValueColor(value: Double) = if (value > 0.0) -10309289 else Color.BLACK

        val out = ArrayList<ActionItem>()
        for (dataResult in dataList) {
            val typeId = dataResult.getInteger(null, "type_id")
            val userId = dataResult.getInteger(null, "user_id")
            val userName = dataResult.getString(null, "user_fio")
            val userImage = dataResult.getString(null, "user_photo_url")
            val date = dataResult.getDate("yyyy-MM-dd'T'HH:mm:ssZ", "date")
            val userReceivedInOrderCurrency = dataResult.getDouble(null, "user_received_in_order_currency")
            val orderCurrencyCode = dataResult.getString(null, "order_currency_object", "show_code")
            val amount = dataResult.getDouble(null, "amount")
            val currencyCode = dataResult.getString(null, "currency_object", "show_code")
            val orderId = dataResult.getString(null, "order_id")
            val storeId = dataResult.getInteger(null, "store_id")
            val anotherStoreId = dataResult.getInteger(null, "another_store_id")
            val postId = dataResult.getInteger(null, "post_id")

            // A null type_id compares as not equal to 0, so items without a type take the detailed
            // branch. The date row also needs a date that parses with the given pattern.
            if (typeId?.toInt() != 0 && date != null) {
                out.add(ActionItem(
                    text = CharsStyler.create()
                        .append(getStr("date"), 14, -6710887)
                        .append("\n")
                        .appendWithSize(DateFormats.DayMonthYearTime.format(date), 16)
                        .get(),
                ))
            }

            val userText = CharsStyler.create()
            // For detailed types, the user row gets a label line above the name and no value. This
            // lets the row show its arrow when a user_id makes it clickable.
            if (typeId?.toInt() != 0) {
                userText.append(getStr("staff_edit_title"), 14, -6710887).append("\n")
            }
            userName?.let { userText.appendWithSize(it, 16) }
            // For type 0, the value column holds the level line and the amount. The label goes
            // into userText after the newline that follows the name.
            val userValue = if (typeId?.toInt() != 0) null else {
                if (userName != null) {
                    userText.append("\n")
                }
                CharsStyler.create().apply {
                    dataResult.getInteger(null, "level")?.let { level ->
                        val label = if (level != 0) {
                            append(getStr("business_kicks_history_level").replace("%s", level.toString()), 15, -6710887).append("\n")
                            getStr("kickback")
                        } else {
                            getStr("cachback")
                        }
                        userText.append(label, 14, -6710887)
                    }
                    // The amount in the order currency wins when both it and its code exist.
                    // Otherwise amount with its own currency code is used. Without either pair, an
                    // empty value is still passed, which keeps the arrow hidden.
                    if (userReceivedInOrderCurrency != null && orderCurrencyCode != null) {
                        appendPriceText(userReceivedInOrderCurrency, orderCurrencyCode, 18,
                            getValueColor(userReceivedInOrderCurrency), DataPriceStyle(showPlus = true, textSize = 14))
                    } else if (amount != null && currencyCode != null) {
                        appendPriceText(amount, currencyCode, 18,
                            getValueColor(amount), DataPriceStyle(showPlus = true, textSize = 14))
                    }
                }
            }
            out.add(ActionItem(
                imageUrl = userImage,
                name = userName,
                text = userText.get(),
                value = userValue?.get(),
                onClick = userId?.let { id -> { runUrl("/user/$id") } },
            ))

            if (typeId?.toInt() != 0) {
                if (amount != null) {
                    out.add(
                        ActionItem(
                        imageUrl = ResourceHelper.getUrl("business_wallet_details_row_sum_png"),
                        name = null,
                        text = getStr("market_product_sum"),
                        value = CharsStyler.create()
                            .appendPriceText(amount, currencyCode, 18, Color.BLACK, DataPriceStyle(showPlus = false, textSize = 14))
                            .get()
                    ))
                }
                // Status is read from the whole response, not from the item. Its text uses one
                // color when statusId is 1 and another for any other id.
                val statusId = dynamic.getInteger(null, "status_id")
                val status = dynamic.getString(null, "status")
                if (statusId != null && !status.isNullOrBlank()) {
                    out.add(ActionItem(
                        imageUrl = ResourceHelper.getUrl("business_wallet_details_row_status_png"),
                        name = null,
                        text = getStr("status"),
                        value = CharsStyler.create()
                            .append(status, 18, if (statusId == 1) -7182620 else -6710887)
                            .get(),
                    ))
                }
                // The order link uses storeId's shop when it is present and otherwise falls back
                // to anotherStoreId. The order_amount value is optional and is formatted with the
                // order currency code.
                if (orderId != null) {
                    out.add(ActionItem(
                        imageUrl = ResourceHelper.getUrl("business_wallet_details_row_order_sum_png"),
                        name = null,
                        text = CharsStyler.create()
                            .append(getStr("order_sum"))
                            .append("\n")
                            .append(getStr("business_kicks_history_order").replace("%s", orderId), 15, -6710887)
                            .get(),
                        value = CharsStyler.create()
                            .apply {
                                dataResult.getDouble(null, "order_amount")?.let {
                                    appendPriceText(it, orderCurrencyCode, 18, Color.BLACK, DataPriceStyle(showPlus = false, textSize = 14))
                                }
                            }
                            .get(),
                        onClick = {
                            runUrl("/shop/${storeId ?: anotherStoreId}/order/$orderId")
                        },
                    ))
                }
                // A store row is added only when both its id and its name exist. The two store
                // rows differ only in the keys they read, the direction of the arrow icon and the
                // link target.
                if (storeId != null) {
                    dataResult.getString(null, "store_name")?.let {
                        out.add(ActionItem(
                            imageUrl = dataResult.getString(null, "store_icon"),
                            name = it,
                            text = CharsStyler.create()
                                .append(getStr("business_menu_shop_icon_title"), 14, -6710887)
                                .append("\n")
                                .append(it)
                                .get(),
                            value = CharsStyler.create()
                                .append(DrawableUtils.Icon(R.drawable.ic_arrow_line_right_black, Dimens.d20, Dimens.d20, Dimens.d4))
                                .get(),
                            onClick = { runUrl("/shop/$storeId") },
                        ))
                    }
                }

                if (anotherStoreId != null) {
                    dataResult.getString(null, "another_store_name")?.let {
                        out.add(ActionItem(
                            imageUrl = dataResult.getString(null, "another_store_icon"),
                            name = it,
                            text = CharsStyler.create()
                                .append(getStr("business_menu_shop_icon_title"), 14, -6710887)
                                .append("\n")
                                .append(it)
                                .get(),
                            value = CharsStyler.create()
                                .append(DrawableUtils.Icon(R.drawable.ic_arrow_line_left_green, Dimens.d20, Dimens.d20, Dimens.d4))
                                .get(),
                            onClick = { runUrl("/shop/$anotherStoreId") },
                        ))
                    }
                }
                // The post row has no value, so with its click handler it shows the arrow in
                // UIItemTransactionRow.
                if (postId != null) {
                    val postTitle = getStr("post_title")
                    out.add(ActionItem(
                        imageUrl = ResourceHelper.getUrl("business_wallet_details_row_post_png"),
                        name = postTitle,
                        text = CharsStyler.create()
                            .append(postTitle, 14, -6710887).append("\n").append(postId.toString())
                            .get(),
                        onClick = { runUrl("/post/$postId") },
                    ))
                }
            }
        }
        return out
    }
}

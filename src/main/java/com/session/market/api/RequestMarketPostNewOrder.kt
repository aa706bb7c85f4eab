package com.session.market.api

import com.session.core.api.RequestDynamic
import com.session.core.CoreConst
import com.session.market.BasketHelper
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder

/**
 * Orders the store's basket (args: store id, delivery option id, comment, pay by wallets, pay by
 * payout, confirm, pay date). With confirm 0 the server only counts the order (sum_by_wallets,
 * sum_by_payout); without it, or with 1, the order is made and paid ("payment_status"). The
 * order is made for the buyer picked at the bonus step (RequestMarketAddress), if any. The
 * basket's unsent changes go to the server first.
 */
object RequestMarketPostNewOrder : RequestDynamic("RequestMarketPostNewOrder") {
    /** payment_status of an order that is paid. */
    const val statusPurchased = 1

    /** HTTP status of a store that sells to nobody at the moment. */
    const val httpCodeLocked = 423

    override fun getUrl(vararg args: Any?): String = CoreConst.Domain() + "market/" + args[0] + "/order"

    override fun getMethod(vararg args: Any?): EMethod = EMethod.Post

    override fun getContainer(vararg args: Any?): Any =
        JsonBuilder.create()
            .set("delivery_method", args.getOrNull(1) as Int?)
            .set("comment", args.getOrNull(2) as String?)
            .set("by_wallets", args.getOrNull(3) as Boolean? ?: false)
            .set("by_payout", args.getOrNull(4) as Boolean? ?: false)
            .set("confirm", args.getOrNull(5) as Int? ?: 1)
            .set("pay_date", args.getOrNull(6) as String?)
            .set("user_id", RequestMarketAddress.cacheData?.buyerAccount?.getInteger(null, "user_id"))

    override fun getCacheType(): Int = CACHE_NONE

    override fun sendSync(vararg args: Any): DataResultDynamic {
        val basket = BasketHelper.instance(args[0] as Int)
        if (basket.isNeedResync) {
            val synced = RequestMarketBasketSync.SendInline(*RequestMarketBasketSync.ArgsSync(basket.storeId))
            if (!synced.isOk) return synced.data
        }
        return super.sendSync(*args)
    }
}

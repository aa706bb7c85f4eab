package com.session.market

import com.session.market.api.RequestMarketBasket
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.DataResultDynamic.DataItemDynamic

/**
 * The basket of one store as the app holds it: goods put here are kept at once and sent to the
 * server by the next RequestMarketBasketSync, which then takes the server's basket (its sum, the
 * bonus wallets that can pay for it and the pay dates on offer).
 */
class BasketHelper private constructor(val storeId: Int) {

    /** One line of the basket. */
    class Item(val goods: DataItemDynamic, var count: Int, var paymentBy: String?) {
        val id: Int get() = goods.getInteger(goods.id, "id")
        val name: String get() = goods.getString("", "name")
        val cost: Double get() = goods.getDouble(null, "cost") ?: goods.getDouble(0.0, "price")
    }

    val itemList = ArrayList<Item>()

    /** Set while the local basket has changes the server has not taken yet. */
    @Volatile
    var isNeedResync = true
        private set

    /** The bonus wallets of the basket answer (amount, locked_funds, basket_use, rate). */
    var walletBonus: List<DataItemDynamic>? = null
        private set

    /** The dates the order can be paid on. */
    var payDates: List<String>? = null
        private set

    private var sum: Double? = null
    private var isCleaned = false
    private val unsent = LinkedHashSet<Int>()

    /** The basket's total as the server counted it; null until the first sync. */
    fun getSum(): Double? = sum

    @Synchronized
    fun Put(goods: DataItemDynamic, paymentBy: String?) {
        val item = itemList.firstOrNull { it.id == goods.getInteger(goods.id, "id") }
            ?: Item(goods, 0, paymentBy).also { itemList.add(it) }
        item.count++
        item.paymentBy = paymentBy
        unsent.add(item.id)
        isNeedResync = true
    }

    @Synchronized
    fun Clean() {
        itemList.clear()
        unsent.clear()
        sum = null
        isCleaned = true
        isNeedResync = true
    }

    /**
     * Sends the changes and reads the server's basket, on the calling thread. Returns the
     * server's basket, or the failed answer.
     */
    internal fun sync(): DataResultDynamic {
        val (clean, changes) = synchronized(this) {
            val changes = itemList.filter { unsent.contains(it.id) }.map { Triple(it.id, it.count, it.paymentBy) }
            unsent.clear()
            isNeedResync = false
            Pair(isCleaned.also { isCleaned = false }, changes)
        }
        if (clean) {
            val deleted = RequestMarketBasket.SendInline(*RequestMarketBasket.ArgsDelete(storeId))
            if (!deleted.isOk) {
                synchronized(this) {
                    isCleaned = true
                    changes.forEach { unsent.add(it.first) }
                    isNeedResync = true
                }
                return deleted.data
            }
        }
        for ((id, count, paymentBy) in changes) {
            val sent = RequestMarketBasket.SendInline(*RequestMarketBasket.ArgsPost(storeId, id, count, paymentBy))
            if (!sent.isOk) {
                synchronized(this) {
                    changes.dropWhile { it.first != id }.forEach { unsent.add(it.first) }
                    isNeedResync = true
                }
                return sent.data
            }
        }
        val response = RequestMarketBasket.SendInline(*RequestMarketBasket.ArgsGet(storeId))
        if (response.isOk) setServerBasket(response.data)
        return response.data
    }

    @Synchronized
    private fun setServerBasket(data: DataResultDynamic) {
        sum = data.getDouble(null, "sum")
        walletBonus = data.getItemsArray("{index}", null, false, "wallets")
        payDates = data.getArray("pay_dates")?.let { arr -> (0 until arr.length()).map { arr.optString(it) } }
        // the server's lines, with what was put here since the sync started kept as it is
        if (unsent.isEmpty()) {
            itemList.clear()
            for (line in data.getItemsArray("{index}", null, false, "items")) {
                val goods = line.getDynamic(null, "goods") ?: continue
                goods.id = goods.getInteger(0, "id")
                itemList.add(Item(goods, line.getInteger(1, "quantity"), line.getString(null, "payment_by")))
            }
        }
    }

    companion object {
        private val baskets = HashMap<Int, BasketHelper>()

        @JvmStatic
        fun instance(storeId: Int): BasketHelper = synchronized(baskets) {
            baskets.getOrPut(storeId) { BasketHelper(storeId) }
        }
    }
}

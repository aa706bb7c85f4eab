/*
 * Orders gallery items by their integer order_num. Non-DataItemDynamic items and missing values
 * compare as null, and compareValues places null first.
 */
package com.session.market_gallery.api

import com.garraria.updater.DataResultDynamic.DataItemDynamic

internal class OrderNumComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val int1 = (o1 as? DataItemDynamic)?.getInteger(null, "order_num")
        val int2 = (o2 as? DataItemDynamic)?.getInteger(null, "order_num")
        return compareValues(int1, int2)
    }
}

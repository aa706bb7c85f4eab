/*
 * Sorts wallet items by convertedBalanceAmount from largest to smallest, because the right item is
 * compared against the left; items without an amount go last.
 */
package com.session.wallet.ui

import com.garraria.updater.DataResultDynamic

class BalanceComparator<T> : Comparator<T> {
    override fun compare(left: T, right: T): Int {
        return compareValues((right as DataResultDynamic.DataItemDynamic).getDouble(null, "convertedBalanceAmount"),
            (left as DataResultDynamic.DataItemDynamic).getDouble(null, "convertedBalanceAmount"))
    }
}

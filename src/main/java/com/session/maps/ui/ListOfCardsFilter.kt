/*
 * Keeps only entries whose dynamic store, gifts, 0 lookup is null, the opposite of
 * ClickedMarkerCollector's filter.
 */
package com.session.maps.ui

import com.garraria.updater.DataResultDynamic
import com.garraria.updater.dynamic

internal object ListOfCardsFilter : (DataResultDynamic) -> Boolean {
    override fun invoke(it: DataResultDynamic): Boolean {
        return it.dynamic("store", "gifts", 0) == null
    }
}

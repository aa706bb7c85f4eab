/*
 * Collects the data of each cluster item whose dynamic store, gifts, 0 lookup is non-null, sorted
 * nearest first from the clicked marker. The result is a new ArrayList and is never null.
 */
package com.session.maps.ui

import com.session.maps.clusters.ClusterMarkerItem
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.dynamic

internal class ClickedMarkerCollector(
    private val near: UIScreenMapsMarketsNear,
    private val clickedObj: Any
) : () -> ArrayList<DataResultDynamic>? {
    override fun invoke(): ArrayList<DataResultDynamic>? {
        return near.clusterItemSet
            .filter { it.data.dynamic("store", "gifts", 0) != null }
            .sortedWith(DistanceComparator<ClusterMarkerItem>(clickedObj))
            .mapTo(ArrayList<DataResultDynamic>()) { it.data }
    }
}

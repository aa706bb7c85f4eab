package com.session.maps.clusters

import com.google.android.gms.maps.model.LatLng
import com.garraria.ui.MarkerSize
import com.garraria.updater.DataResultDynamic

/**
 * A store (or a count of stores) on the map, with the marker data it came from.
 */
class ClusterMarkerItem(
    val position: LatLng,
    val title: String? = null,
    val snippet: String? = null,
    val data: DataResultDynamic.DataItemDynamic,
) {
    /** Drawn with a marker of its own, not counted into a cluster. */
    var marker: Boolean = false

    /** The size of its marker image on screen once known; taps are matched against it. */
    var markerSize: MarkerSize? = null
}

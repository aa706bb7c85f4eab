package com.session.maps

import com.session.core.R

/**
 * The images of the map markers.
 */
object MarkerDrawables {
    /** Behind the count of a cluster. */
    val marker_cluster_bkg = R.drawable.marker_cluster_bkg
}

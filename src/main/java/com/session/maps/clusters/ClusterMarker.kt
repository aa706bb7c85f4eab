package com.session.maps.clusters

import com.google.maps.android.clustering.Cluster
import com.garraria.ui.MarkerSize

/**
 * The tag of a cluster's marker: the cluster it shows and the size of its image.
 */
class ClusterMarker(val cluster: Cluster<ClusterMarkerItem>, val markerSize: MarkerSize)

/*
 * Each onClustersChanged call builds fresh marker maps from the new clusters. A marker is reused
 * when its key still matches; otherwise a marker is created between the onBefore... and
 * on...Rendered hooks. Markers that were not matched are removed at the end. Reused markers get
 * their position set and the on...Updated hook. getMarker and the two marker collections read
 * whichever maps the last call left.
 */
package com.session.maps.clusters

import android.animation.ValueAnimator
import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster

/**
 * Draws the clusters of a ClusterManager as markers: a cluster as one marker, or its items one by
 * one (shouldRenderAsCluster). Markers of items and clusters still shown are kept and updated;
 * with the manager's animation on, new markers move in from where their items were drawn before.
 * Subclasses choose the marker images in the onBefore... calls.
 */
open class DefaultClusterRenderer<T : ClusterMarkerItem>(
    context: Context,
    protected val map: GoogleMap,
    private val clusterManager: ClusterManager,
) {
    /**
     * Keyed by item identity, because ClusterMarkerItem is a final class that does not override
     * equals.
     */
    private var itemMarkerMap = HashMap<T, Marker>()
    /**
     * Keyed by the exact set of items, so a cluster that gains or loses one item gets a new
     * marker.
     */
    private var clusterMarkerMap = HashMap<Set<T>, Marker>()

    val itemMarkers: Collection<Marker> get() = itemMarkerMap.values
    val clusterMarkers: Collection<Marker> get() = clusterMarkerMap.values

    /** The marker of an item drawn on its own; null while it is inside a cluster or not drawn. */
    fun getMarker(item: T): Marker? = itemMarkerMap[item]

    open fun onClustersChanged(clusters: MutableSet<out Cluster<T>>) {
        // Read once at the start; the manager sets it back to false after this call returns.
        val animate = clusterManager.animation
        val oldPositions = HashMap<T, LatLng>()
        // Every item inside a cluster marker takes that marker's position, so it can be the start
        // point of a later move.
        clusterMarkerMap.forEach { (items, marker) -> items.forEach { oldPositions[it] = marker.position } }
        itemMarkerMap.forEach { (item, marker) -> oldPositions[item] = marker.position }

        val newItemMarkers = HashMap<T, Marker>()
        val newClusterMarkers = HashMap<Set<T>, Marker>()
        for (cluster in clusters) {
            if (shouldRenderAsCluster(cluster)) {
                val key = cluster.items.toSet()
                // Removing matches from the old maps leaves only stale markers there for the
                // cleanup below.
                val existing = clusterMarkerMap.remove(key)
                if (existing != null) {
                    existing.position = cluster.position
                    onClusterUpdated(cluster, existing)
                    newClusterMarkers[key] = existing
                } else {
                    val options = MarkerOptions().position(cluster.position)
                    onBeforeClusterRendered(cluster, options)
                    val marker = map.addMarker(options)
                    onClusterRendered(cluster, marker)
                    newClusterMarkers[key] = marker
                    // A new cluster marker moves in from the old position of the first of its
                    // items, in set order, that had one.
                    if (animate) key.firstNotNullOfOrNull { oldPositions[it] }?.let { move(marker, it, cluster.position) }
                }
            } else for (item in cluster.items) {
                val existing = itemMarkerMap.remove(item)
                if (existing != null) {
                    existing.position = item.position
                    onClusterItemUpdated(item, existing)
                    newItemMarkers[item] = existing
                } else {
                    val options = MarkerOptions().position(item.position)
                    onBeforeClusterItemRendered(item, options)
                    val marker = map.addMarker(options)
                    onClusterItemRendered(item, marker)
                    newItemMarkers[item] = marker
                    if (animate) oldPositions[item]?.let { move(marker, it, item.position) }
                }
            }
        }
        // Stale markers are removed only after the new ones are added. The maps are then swapped,
        // not merged.
        itemMarkerMap.values.forEach { it.remove() }
        clusterMarkerMap.values.forEach { it.remove() }
        itemMarkerMap = newItemMarkers
        clusterMarkerMap = newClusterMarkers
    }

    private fun move(marker: Marker, from: LatLng, to: LatLng) {
        // Equal positions skip the animation. Otherwise the marker jumps to from and moves in a
        // straight latitude/longitude line: from 10,20 to 12,24, fraction 0.5 gives 11,22.
        if (from == to) return
        marker.position = from
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = ANIMATION_MS
            addUpdateListener {
                val f = it.animatedFraction.toDouble()
                marker.position = LatLng(from.latitude + (to.latitude - from.latitude) * f, from.longitude + (to.longitude - from.longitude) * f)
            }
            start()
        }
    }

    /** Clusters of at least [MIN_CLUSTER_SIZE] items are drawn as one marker. */
    open fun shouldRenderAsCluster(cluster: Cluster<T>): Boolean = cluster.size >= MIN_CLUSTER_SIZE

    open fun onBeforeClusterRendered(cluster: Cluster<T>, markerOptions: MarkerOptions) {}

    open fun onClusterRendered(cluster: Cluster<T>, marker: Marker) {}

    open fun onClusterUpdated(cluster: Cluster<T>, marker: Marker) {}

    open fun onBeforeClusterItemRendered(item: T, markerOptions: MarkerOptions) {}

    open fun onClusterItemRendered(clusterItem: T, marker: Marker) {}

    open fun onClusterItemUpdated(item: T, marker: Marker) {
        // Only the title is refreshed, and only when it differs.
        if (marker.title != item.title) marker.title = item.title
    }

    companion object {
        /**
         * Three items stay three item markers; four become one cluster marker.
         */
        const val MIN_CLUSTER_SIZE = 4
        const val ANIMATION_MS = 300L
    }
}

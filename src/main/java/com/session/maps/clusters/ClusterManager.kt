package com.session.maps.clusters

import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.Cluster
import com.garraria.ui.MarkerSize
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

/**
 * Groups the items that lie close together on screen at the current zoom into clusters, has the
 * renderer draw them, and hands marker taps to the item and cluster listeners.
 */
abstract class ClusterManager(protected val context: Context, val map: GoogleMap) :
    GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {

    abstract val renderer: DefaultClusterRenderer<ClusterMarkerItem>

    private val items = ArrayList<ClusterMarkerItem>()
    private var clusteredZoom: Float? = null
    private var onItemClick: ((ClusterMarkerItem) -> Boolean)? = null
    private var onClusterClick: ((Cluster<ClusterMarkerItem>) -> Boolean)? = null

    /** Whether the next drawing moves the markers from where they were (set back after it). */
    var animation: Boolean = false
        @JvmName("setAnimationValue") set

    fun setAnimation(animate: Boolean) {
        animation = animate
    }

    /** The markers of single items, and of clusters. */
    val markers: Collection<Marker> get() = renderer.itemMarkers
    val clusterMarkers: Collection<Marker> get() = renderer.clusterMarkers

    fun addItem(item: ClusterMarkerItem) {
        items += item
    }

    fun clearItems() {
        items.clear()
    }

    fun setOnClusterItemClickListener(listener: (ClusterMarkerItem) -> Boolean) {
        onItemClick = listener
    }

    fun setOnClusterClickListener(listener: (Cluster<ClusterMarkerItem>) -> Boolean) {
        onClusterClick = listener
    }

    /**
     * Groups the items and draws the groups. An item joins the first group whose first item lies
     * within [GRID_DP] / 2 dp of it on screen; a group sits at the average of its items.
     */
    fun cluster() {
        val zoom = map.cameraPosition.zoom
        clusteredZoom = zoom
        val size = TILE_DP * context.resources.displayMetrics.density * 2.0.pow(zoom.toDouble())
        val reach = GRID_DP / 2 * context.resources.displayMetrics.density
        val groups = ArrayList<Pair<DoubleArray, ArrayList<ClusterMarkerItem>>>()
        for (item in items) {
            val x = worldX(item.position.longitude, size)
            val y = worldY(item.position.latitude, size)
            val group = groups.firstOrNull { abs(it.first[0] - x) <= reach && abs(it.first[1] - y) <= reach }
            if (group != null) group.second += item else groups += Pair(doubleArrayOf(x, y), arrayListOf(item))
        }
        val clusters = groups.mapTo(LinkedHashSet<Cluster<ClusterMarkerItem>>()) { (_, list) ->
            ItemCluster(LatLng(list.map { it.position.latitude }.average(), list.map { it.position.longitude }.average()), list)
        }
        renderer.onClustersChanged(clusters)
        animation = false
    }

    /** Groups the items again when the zoom changed since the last grouping. */
    override fun onCameraIdle() {
        if (map.cameraPosition.zoom != clusteredZoom) cluster()
        (renderer as? GoogleMap.OnCameraIdleListener)?.onCameraIdle()
    }

    override fun onMarkerClick(marker: Marker): Boolean = when (val tag = marker.tag) {
        is ClusterMarker -> onClusterClick?.invoke(tag.cluster) ?: false
        is ClusterMarkerItem -> onItemClick?.invoke(tag) ?: false
        else -> false
    }

    /** Shows [icon] as this item's marker image, once the item has a marker on the map. */
    fun ClusterMarkerItem.createBitmap(icon: Bitmap) {
        val marker = renderer.getMarker(this) ?: return
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon))
        markerSize = MarkerSize(icon.width, icon.height)
    }

    private class ItemCluster(override val position: LatLng, override val items: Collection<ClusterMarkerItem>) :
        Cluster<ClusterMarkerItem> {
        override val size: Int get() = items.size
    }

    private companion object {
        /** Items closer than this on screen share a cluster. */
        const val GRID_DP = 100f
        const val TILE_DP = 256.0

        fun worldX(lng: Double, size: Double) = (lng + 180.0) / 360.0 * size

        fun worldY(lat: Double, size: Double): Double {
            val s = sin(Math.toRadians(lat)).coerceIn(-0.9999, 0.9999)
            return (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * size
        }
    }
}

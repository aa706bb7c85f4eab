/*
 * Draws markers for a clustering map. Clusters get a background bitmap with a centered count,
 * cached in ImageLoader under a key built from that count. The count is the sum of the items'
 * "count" values, or the item count when that sum is zero. Items with a "count" field reuse the
 * same cluster icon. Other items get the gift helper's icon when "marker_image" is set, otherwise
 * a colored bullet. Marker titles store the item count so updates can skip unchanged clusters, and
 * tags hold the cluster or item behind each marker.
 */
package com.session.maps.clusters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.text.Layout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.session.core.extensions.wrap
import com.session.maps.MarkerDrawables
import com.garraria.ImageUtils as CanvasUtils
import com.garraria.Dimens
import com.garraria.Logger
import com.garraria.Paints
import com.garraria.image.ImageLoader
import com.garraria.image.ResourceBitmapCache
import com.garraria.setting.SettingHelper
import com.garraria.ui.MarkerSize
import com.garraria.updater.int
import com.garraria.updater.string

class SessiaClusterRenderer(
    private val context: Context,
    map: GoogleMap,
    private val clusterManager: ClusterManager,
    private val viewedArrayStorage: SettingHelper.Storage<ArrayList<Int>>
) : DefaultClusterRenderer<ClusterMarkerItem>(context, map, clusterManager), GoogleMap.OnCameraIdleListener {

    private val sessiaBulletHelper = SessiaBulletHelper(Dimens.d32)
    /**
     * Shares the cluster manager and the viewed-ids storage. markViewed forwards to it.
     */
    private val sessiaServerGiftBulletHelper = SessiaServerGiftBulletHelper(clusterManager, viewedArrayStorage)

    /**
     * The same size is used to draw cluster icons and is passed to each ClusterMarker tag.
     */
    private val clusterSize = MarkerSize(Dimens.d44, Dimens.d44)

    /**
     * Lazy, so the background resource is fetched on the first cluster icon rather than at
     * construction.
     */
    private val bitmapBkg: Bitmap by lazy { ResourceBitmapCache.get(MarkerDrawables.marker_cluster_bkg) }


    private fun getClusterIcon(collection: Collection<ClusterMarkerItem>): Bitmap {
        // Clears each item's marker flag as a side effect, because the item is drawn inside a
        // cluster. Example: counts 3 and 5 give 8. Three items without counts sum to 0, so the
        // size 3 is used.
        val count: Int = collection.sumBy {
            it.marker = false
            it.data.getInteger(0, "count") ?: 0
        }.let { if (it > 0) it else collection.size }

        val s = "$count"
        // The key depends only on the count text, so every cluster with the same count shares one
        // bitmap of the fixed clusterSize.
        val key = "SessiaClusterMarker $s"
        val width = clusterSize.width
        val height = clusterSize.height
        val resizedBitmap = ImageLoader.getBitmapFromMemCache(key) ?: run {
            val bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888)
            val canvas: Canvas = Canvas(bitmap)
            // Sets the shared Paints.Rect to the full bitmap bounds so the background fills the
            // icon.
            val src: Rect = Paints.Rect.apply { set(0, 0, width, height) }

            CanvasUtils.DrawImage(canvas, bitmapBkg, src, false)

            // Longer numbers get smaller text: "7" uses 19, "42" uses 18, and "128" uses 17.
            val textSize = when (s.length) {
                1 -> 19
                2 -> 18
                else -> 17
            }


            Paints.GetSL(s, Layout.Alignment.ALIGN_CENTER, "OpenSans-Regular.ttf",
                textSize, -0x9ec402).wrap().draw(canvas, width / 2, 0, height)

            // Cached so later clusters with this count skip drawing.
            ImageLoader.addBitmapToMemoryCache(key, bitmap)
            bitmap
        }
        return resizedBitmap
    }

    fun markViewed(item: ClusterMarkerItem){
        sessiaServerGiftBulletHelper.markViewed(item)
    }

    override fun onBeforeClusterRendered(cluster: Cluster<ClusterMarkerItem>, markerOptions: MarkerOptions) {
        cluster.items
        val icon = getClusterIcon(cluster.items)
        // The title stores the item count, which onClusterUpdated compares to decide whether to
        // redraw.
        markerOptions.title(cluster.items.size.toString())
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon))
    }

    override fun onClusterRendered(cluster: Cluster<ClusterMarkerItem>, marker: Marker) {
        // The tag is set before super, so it is already in place when the base renderer finishes.
        marker.tag = ClusterMarker(cluster, clusterSize)

        super.onClusterRendered(cluster, marker)
    }


    override fun onClusterUpdated(cluster: Cluster<ClusterMarkerItem>, marker: Marker) {
        // Redraws only when the size changed. Example: title "4" with five items now gives a new
        // tag, icon and title "5".
        if (marker.title != cluster.items.size.toString()) {
            marker.tag =
                ClusterMarker(cluster, clusterSize)
            cluster.items?.let {
                val icon = getClusterIcon(it)

                marker.title = it.size.toString()
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon))
            }
        }
    }

    override fun onClustersChanged(clusters: MutableSet<out Cluster<ClusterMarkerItem>>) {
        super.onClustersChanged(clusters)
    }

    override fun shouldRenderAsCluster(cluster: Cluster<ClusterMarkerItem>): Boolean {
        // A single item never shows as a cluster, and at zoom 19 or closer items are drawn
        // separately.
        return cluster.size>1 && currentZoom < 19
    }

    override fun onBeforeClusterItemRendered(item: ClusterMarkerItem, markerOptions: MarkerOptions) {
        // An item with "count" stands for a group, so it gets a cluster icon with that number. For
        // example, 12 is drawn at text size 18.
        val count: Int? = item.data.int("count")
        if (count != null){
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getClusterIcon(listOf(item))))
        }else {
            // Marks the item as drawn on its own, the reverse of what getClusterIcon does.
            item.marker = true
            markerOptions.title(item.title)

            // A "marker_image" value selects the gift helper's icon. Without it, the run block
            // draws a colored bullet.
            item.takeIf { it.data.string("marker_image") != null }?.let{ markerOptions.icon(sessiaServerGiftBulletHelper.createMarker(it)) } ?: run {
                // A missing or unparsable color falls back to gray.
                val color = item.data.string("color")?.let {
                    try {
                        Color.parseColor(it)
                    } catch (ignored: Throwable) {
                        null
                    }
                } ?: Color.GRAY
                try {
                    markerOptions.icon(sessiaBulletHelper.createMarker(color))
                } catch (e: Throwable) {
                    Logger.send("ErrorClusterBitmap", e)
                }
            }
            
        }
    }

    override fun onClusterItemRendered(clusterItem: ClusterMarkerItem, marker: Marker) {
        // Tags the marker with its item so later marker lookups can reach the data.
        marker.tag = clusterItem
        super.onClusterItemRendered(clusterItem, marker)
    }

    override fun onClusterItemUpdated(item: ClusterMarkerItem, marker: Marker) {
        marker.tag = item

        super.onClusterItemUpdated(item, marker)
    }


    /**
     * Read by shouldRenderAsCluster. At the initial 0, any cluster with more than one item is
     * drawn as a cluster.
     */
    internal var currentZoom: Float = 0F
    override fun onCameraIdle() {

    }
}

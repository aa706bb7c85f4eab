/*
 * Orders items by spherical distance from the clicked marker, nearest first. The clicked object
 * and both compared items must be ClusterMarkerItem, or the casts throw ClassCastException.
 */
package com.session.maps.ui

import com.session.maps.clusters.ClusterMarkerItem
import com.google.maps.android.SphericalUtil
import java.util.Comparator

class DistanceComparator<T>(private val clickedObj: Any) : Comparator<T>
{
    override fun compare(p0: T, p1: T): Int
    {
        val d1 = SphericalUtil.computeDistanceBetween((clickedObj as ClusterMarkerItem).position, (p0 as ClusterMarkerItem).position)
        val d2 = SphericalUtil.computeDistanceBetween((clickedObj as ClusterMarkerItem).position, (p1 as ClusterMarkerItem).position)
        return compareValues(d1, d2)
    }
}

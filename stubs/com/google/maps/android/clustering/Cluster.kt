// Stand-in for android-maps-utils' Cluster: a group of map items shown as one marker at one position.
package com.google.maps.android.clustering

import com.google.android.gms.maps.model.LatLng

interface Cluster<T> {
    val position: LatLng
    val items: Collection<T>
    val size: Int
}

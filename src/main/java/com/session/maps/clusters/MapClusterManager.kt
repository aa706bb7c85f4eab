package com.session.maps.clusters

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.garraria.setting.SettingHelper

/**
 * The clusters of the stores map, drawn by SessiaClusterRenderer; [viewedArrayStorage] keeps the
 * ids of the gift markers the user has opened.
 */
class MapClusterManager(
    context: Context,
    map: GoogleMap,
    viewedArrayStorage: SettingHelper.Storage<ArrayList<Int>>,
) : ClusterManager(context, map) {
    override val renderer = SessiaClusterRenderer(context, map, this, viewedArrayStorage)
}

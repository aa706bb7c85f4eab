/*
 * Receives the list gathered for a clicked marker and asks giftsOpt to build a kick screen, which
 * is pushed onto the nav shell. If giftsOpt is null or builds no screen, the clicked marker is
 * selected on the map instead.
 */
package com.session.maps.ui

import com.session.core.interfaces.giftsOpt
import com.session.core.ui.shell.nav.searchNavShell
import com.session.maps.clusters.ClusterMarkerItem
import com.garraria.updater.DataResultDynamic

internal class ClickMarkerKickHandler(
    private val near: UIScreenMapsMarketsNear,
    private val currentData: DataResultDynamic.DataItemDynamic,
    private val clickedObj: Any
) : (ArrayList<DataResultDynamic>?) -> Unit {
    override fun invoke(list: ArrayList<DataResultDynamic>?) {
        val screenOpt = giftsOpt?.let {
            // A null list becomes a one-item list. For example, [B, C] without A becomes [A, B,
            // C].
            val list = list?.also {
                if (!it.contains(currentData)) it.add(0, currentData)
            } ?: arrayListOf<DataResultDynamic>(currentData)

            it.createKickScreen(near.context, near, currentData, list)
                ?.also { screen -> near.searchNavShell()?.addContent(screen) }
        }
        if (screenOpt == null) {
            near.setSelectedMarker(clickedObj as ClusterMarkerItem)
        }
    }
}

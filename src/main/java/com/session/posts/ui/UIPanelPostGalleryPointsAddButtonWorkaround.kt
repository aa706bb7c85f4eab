package com.session.posts.ui

import com.session.core.extensions.ViewClickObject

// Jumps to the last page when the click lands inside the add button area
internal class UIPanelPostGalleryPointsAddButtonWorkaround(val points: UIPanelPostGalleryPoints, val callback: () -> Unit) : (ViewClickObject) -> Unit {
    override fun invoke(click: ViewClickObject) {
        // Nothing happens unless the last touch lies inside the add button area.
        if (points.rectAddButton.contains(points.lastX, points.lastY)) {
            points.viewPager.setCurrentItem(points.viewPager.adapter?.count?.minus(1) ?: 0, true)
            callback()
        }
    }
}

/*
 * Works out how tall a footer cell must be for the list content to at least fill the recycler's
 * height.
 */
package com.session.core.utils.scrollheader

import android.view.View

import com.session.core.utils.ViewHelper
import com.garraria.AppResources
import com.garraria.recycle.UIArrayRecycle

import kotlin.math.max

fun View.calculateHeightForFooterCell(footerHeight: Int = 0): Int {
    var screenHeight: Int? = null
    // Looks for the recycler as the grandparent first, then searches further up the parents.
    var after: UIArrayRecycle? = parent?.parent as? UIArrayRecycle
    if (after == null) {
        after = ViewHelper.SearchParent(UIArrayRecycle::class.java, this)
    }
    if (after != null) {
        val uiarrayRecycle = after as UIArrayRecycle
        val height = uiarrayRecycle.measuredHeight
        // Only near the top of the list (first visible index below 3) is there space to fill; when
        // scrolled further, the height is 0.
        if (uiarrayRecycle.firstVisibleIndex < 3) {
            var heightWithoutFooterCell = Int.MIN_VALUE
            val linearLayoutManager = uiarrayRecycle.linearLayoutManager
            val childCount = linearLayoutManager.childCount
            // The child before the last one is taken as the last item above the footer; its bottom
            // plus its BOTTOM tag value gives the content bottom.
            linearLayoutManager.getChildAt(childCount - 2)?.let {
                heightWithoutFooterCell = (it.getTag(UIArrayRecycle.Tags.BOTTOM) as? Int ?: 0) + it.bottom
            }
            var headerHeight = 0
            // Takes the bottom of the last header-space child in the leading run; that header
            // height is left out of the content height.
            for (index in 0 until childCount) {
                val view = linearLayoutManager.getChildAt(index) ?: continue
                if (view is IUIItemScrollableHeaderSpace) {
                    headerHeight = view.bottom
                } else {
                    break
                }
            }
            // Height 1000, footer 0, content bottom 700 and header 200 give 1000 - (700 - 200) =
            // 500; the result is clamped to at least 0.
            screenHeight = max(0, height - footerHeight - (heightWithoutFooterCell - headerHeight))
        } else {
            screenHeight = 0
        }
    }
    // Without a recycler ancestor, this falls back to AppResources.h.
    return screenHeight ?: AppResources.h.toInt()
}

/*
 * Mutable bundle of header draw values that DynamicHeaderManager.fillDrawConst refreshes from the
 * current scroll and page state. Header painters all read the same set, which holds neutral values
 * until first filled.
 */
package com.session.core.utils.scrollheader

import android.view.View
import android.view.animation.AccelerateInterpolator

class DynamicHeaderManagerDrawConst {
    val interpolatorAccelerate = AccelerateInterpolator(1f)

    /**
     * lateinit: reading it before fillDrawConst has run throws.
     */
    lateinit var header: View
    var tabsVisibleFrom = 0
    var tabsVisibleUntil = 0
    var tabsOffsetVisibleFrom = 0
    var width = 0
    var bottom = 0
    var tabsOffsetX = 0
    var tabsOffsetY = 0
    var tabWidth = 0
    var tabsHeight = 0
    var currentPage = -1
    var alphaText = 0
    var kScroll = 0f
    var k1minusScroll = 0f
    var kAccScroll = 0f
    var k1minusAccScroll = 0f
    var pages: List<DataDynamicHeaderPage>? = null
}

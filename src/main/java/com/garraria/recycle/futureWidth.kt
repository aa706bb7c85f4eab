@file:JvmName("FutureWidth")

package com.garraria.recycle

import android.view.View

/**
 * The width this view has, or will have once laid out: a row of a UIArrayRecycle knows it from
 * its list before it is bound; other views fall back to their parent's width and then the
 * screen's.
 */
val View.futureWidth: Int
    get() {
        (getTag(UIArrayRecycle.TAG_FUTURE_WIDTH) as? Int)?.let { return it }
        if (width > 0) return width
        val parentWidth = (parent as? View)?.let { it.width - it.paddingLeft - it.paddingRight } ?: 0
        return if (parentWidth > 0) parentWidth else resources.displayMetrics.widthPixels
    }

/*
 * Gives a view the height left in its enclosing list after an offset and any header space.
 */
package com.session.profile.ui.qr

import android.view.View
import com.session.core.utils.ViewHelper
import com.session.core.utils.scrollheader.DataItemScrollableHeaderSpace
import com.garraria.AppResources
import com.garraria.recycle.UIArrayRecycle

fun View.calculateHeightForExpandedCell(offset:Int) =
    ViewHelper.SearchParent(UIArrayRecycle::class.java, this)?.let {
        // For example, list height 1800, offset 0 and header space 200 give 1600.
        it.measuredHeight - offset - ((it.adapter.getOrNull(1) as? DataItemScrollableHeaderSpace)?.space ?: 0)
    } ?: AppResources.h.toInt()

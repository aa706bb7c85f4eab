/*
 * A blank list item whose height is data.space, typed as a header space so footer height
 * calculation can count it, and set up to ignore swipes.
 */
package com.session.core.utils.scrollheader

import android.content.Context

import com.session.core.extensions.getMeasureSpec
import com.session.core.ui.swipe.setupIgnoreSwipeable
import com.garraria.updater.BaseSimpleViewItem

class UIItemScrollableHeaderSpace(context: Context) : BaseSimpleViewItem<DataItemScrollableHeaderSpace>(context), IUIItemScrollableHeaderSpace {

    init {
        setupIgnoreSwipeable(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, getMeasureSpec(data.space))
    }

    override fun setData(data: DataItemScrollableHeaderSpace) {
        // Requests layout only when the measured height differs from the new space; onMeasure
        // reads the space from data.
        if (measuredHeight != data.space) {
            requestLayout()
        }
    }

}

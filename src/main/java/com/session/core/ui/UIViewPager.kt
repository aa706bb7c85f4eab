/*
 * Sets a page gap of Dimens.d2 and applies setupIgnoreSwipeable when it is created.
 */
package com.session.core.ui

import android.content.Context

import androidx.viewpager.widget.ViewPager

import com.session.core.ui.swipe.setupIgnoreSwipeable
import com.garraria.Dimens

class UIViewPager(context: Context) : ViewPager(context) {
    init {
        pageMargin = Dimens.d2
        setupIgnoreSwipeable()
    }

}

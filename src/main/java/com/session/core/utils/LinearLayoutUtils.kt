package com.session.core.utils

import android.animation.LayoutTransition
import android.view.View
import android.widget.LinearLayout

object LinearLayoutUtils {
    /** Appends an empty row of the given height. */
    @JvmStatic
    fun addSpace(linear: LinearLayout, height: Int): View {
        val space = View(linear.context)
        linear.addView(space, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height))
        return space
    }

    /** Animates rows appearing, disappearing and changing size. */
    @JvmStatic
    fun setAnimations(linear: LinearLayout) {
        linear.layoutTransition = LayoutTransition().apply {
            enableTransitionType(LayoutTransition.CHANGING)
        }
    }
}

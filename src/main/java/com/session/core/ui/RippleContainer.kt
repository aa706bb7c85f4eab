package com.session.core.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.widget.RelativeLayout

/**
 * A layout that shows the touch ripple over its content when tapped.
 */
open class RippleContainer(context: Context) : RelativeLayout(context) {
    init {
        isClickable = true
        foreground = RippleDrawable(ColorStateList.valueOf(0x33000000), null, android.graphics.drawable.ColorDrawable(Color.WHITE))
    }
}

/*
 * Smaller gradient button variant: its height comes from Dimens.d38, its text size is 12, and its
 * round size is half that height.
 */
package com.session.core

import android.content.Context
import com.garraria.Dimens

class UIButtonGradientSmallSmall(context: Context) : BaseUIButtonGradient(context) {
    companion object {
        val height = Dimens.d38
    }
    override fun getPredefinedHeight(): Int {
        return Companion.height
    }

    override fun getRoundSize(): Int {
        // Integer division, so an odd height rounds down.
        return getPredefinedHeight() / 2
    }

    override fun getPredefinedTextSize(): Int {
        return 12
    }
}

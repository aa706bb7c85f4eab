/*
 * Small gradient button variant that supplies a fixed height, text size 14 and a round size
 * derived from that height.
 */
package com.session.core

import android.content.Context
import com.garraria.Dimens

class UIButtonGradientSmall(context: Context) : BaseUIButtonGradient(context) {
    companion object {
        val height = Dimens.d42
    }
    override fun getPredefinedHeight(): Int {
        return Companion.height
    }

    override fun getRoundSize(): Int {
        // Integer division, so an odd height rounds down.
        return getPredefinedHeight() / 2
    }

    override fun getPredefinedTextSize(): Int {
        return 14
    }
}

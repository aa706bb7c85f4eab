package com.session.core

import android.content.Context
import com.garraria.Dimens

/** The large button of the sign-in screens. */
class UIButtonGradientBig(context: Context) : BaseUIButtonGradient(context) {
    override fun getPredefinedHeight(): Int = Dimens.d56

    override fun getRoundSize(): Int = Dimens.d12

    override fun getPredefinedTextSize(): Int = 18
}

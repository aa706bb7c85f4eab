package com.session.core.interfaces

import com.garraria.Dimens

/**
 * The animated progress drawables of ISessiaProgressHelper.
 */
enum class ProgressType {
    CURVES_F;

    /**
     * The smallest size (px) the progress is shown at.
     */
    val minSize: Int
        get() = Dimens.d48

    companion object {
        /**
         * The type the app shows its progress with.
         */
        @JvmStatic
        var selected: ProgressType = CURVES_F
    }
}
